// Stand-in for the game-services SDK's answer to a submitted score.
package com.amazon.ags.api.leaderboards;

public class SubmitScoreResponse extends com.amazon.ags.api.RequestResponse {
}
