// Stand-in for the game-services SDK's client: a service held in memory, ready at once.
package com.amazon.ags.api;

import android.app.Activity;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.WhispersyncClient;

import java.util.EnumSet;

public class AmazonGamesClient {
	private static WhispersyncClient sWhispersync;
	public static void initialize(Activity activity, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		callback.onServiceReady(new AmazonGamesClient());
	}
	public static WhispersyncClient getWhispersyncClient() {
		if (sWhispersync == null) {
			sWhispersync = new WhispersyncClient();
		}
		return sWhispersync;
	}
	// a client holds nothing between requests
	public static void release() {
	}
	// ends the service: the local synced data, kept only in memory, goes with it
	public static void shutdown() { sWhispersync = null; }
	public AchievementsClient getAchievementsClient() { return new AchievementsClient(); }
	public LeaderboardsClient getLeaderboardsClient() { return new LeaderboardsClient(); }
	public AGResponseHandle<RequestResponse> showGameCircle(Object... userData) {
		return new AGResponseHandle<>(new RequestResponse());
	}
}
