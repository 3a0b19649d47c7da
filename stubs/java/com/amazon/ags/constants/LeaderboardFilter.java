// Stand-in for the game-services SDK's leaderboard filter.
package com.amazon.ags.constants;

public enum LeaderboardFilter {
	GLOBAL_ALL_TIME
}
