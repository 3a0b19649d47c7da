// Stand-in for the game-services SDK's leaderboards client, answering from the in-memory server.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	// the server: leaderboard id -> the player's score there
	public static final Map<String, Long> sScores = new HashMap<>();
	public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String id, LeaderboardFilter filter, Object... userData) {
		return new AGResponseHandle<>(new GetPlayerScoreResponse(sScores.getOrDefault(id, 0L), userData));
	}
	public AGResponseHandle<SubmitScoreResponse> submitScore(String id, long score) {
		sScores.put(id, score);
		return new AGResponseHandle<>(new SubmitScoreResponse());
	}
}
