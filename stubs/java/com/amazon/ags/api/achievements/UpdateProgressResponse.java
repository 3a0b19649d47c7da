// Stand-in for the game-services SDK's answer to a progress update.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse extends com.amazon.ags.api.RequestResponse {
	UpdateProgressResponse(boolean error) { mError = error; }
}
