// Stand-in for the Play Games client: the player's unlocked achievements and best scores kept in memory.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GamesClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;

	// what the games service holds for the player, by achievement and leaderboard id
	private static final Set<String> sUnlocked = new HashSet<String>();
	private static final Map<String, Long> sScores = new HashMap<String, Long>();

	public static class Builder {
		private final GamesClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
			mClient = new GamesClient(context, callbacks, failed);
		}

		public GamesClient create() {
			return mClient;
		}
	}

	private GamesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
		super(context, callbacks, failed);
	}

	public void unlockAchievement(String id) {
		sUnlocked.add(id);
	}

	// a leaderboard keeps the player's best score
	public void submitScore(String leaderboardId, long score) {
		Long best = sScores.get(leaderboardId);
		// Higher always wins here, while a real leaderboard can be set to rank lower scores
		// better.
		if (best == null || score > best) {
			sScores.put(leaderboardId, score);
		}
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public void loadAchievements(final OnAchievementsLoadedListener listener, boolean forceReload) {
		// Only unlocked achievements are listed, whereas the real client loads every achievement
		// of the game, each with its own state.
		final List<Achievement> list = new ArrayList<Achievement>();
		for (String id : sUnlocked) {
			list.add(new Achievement(id, Achievement.STATE_UNLOCKED));
		}
		mHandler.post(() -> listener.onAchievementsLoaded(STATUS_OK, new AchievementBuffer(list)));
	}
}
