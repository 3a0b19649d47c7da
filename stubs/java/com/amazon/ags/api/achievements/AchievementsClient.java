// Stand-in for the game-services SDK's achievements client, answering from the in-memory server.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.*;

public class AchievementsClient {
	// the server: the game's achievement ids, in order, with the player's progress
	public static final Map<String, Float> sProgress = new LinkedHashMap<>();
	public AGResponseHandle<GetAchievementsResponse> getAchievements() {
		GetAchievementsResponse r = new GetAchievementsResponse();
		for (Map.Entry<String, Float> e : sProgress.entrySet()) {
			r.mList.add(new Achievement(e.getKey(), e.getValue()));
		}
		return new AGResponseHandle<>(r);
	}
	// an id the game does not define is an error
	public AGResponseHandle<UpdateProgressResponse> updateProgress(String id, float percent) {
		return new AGResponseHandle<>(new UpdateProgressResponse(sProgress.replace(id, percent) == null));
	}
}
