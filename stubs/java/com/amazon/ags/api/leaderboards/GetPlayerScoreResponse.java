// Stand-in for the game-services SDK's answer with the player's score and the request's user data.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class GetPlayerScoreResponse extends RequestResponse {
	private final long mScore;
	private final Object mUserData;
	GetPlayerScoreResponse(long score, Object userData) {
		mScore = score;
		mUserData = userData;
	}
	public long getScoreValue() { return mScore; }
	public Object getUserData() { return mUserData; }
}
