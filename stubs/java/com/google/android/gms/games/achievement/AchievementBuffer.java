// Stand-in for Play Games' buffer of loaded achievements.
package com.google.android.gms.games.achievement;

import java.util.List;

public class AchievementBuffer {
	private final List<Achievement> mList;

	public AchievementBuffer(List<Achievement> list) {
		mList = list;
	}

	public int getCount() {
		return mList.size();
	}

	public Achievement get(int i) {
		return mList.get(i);
	}
}
