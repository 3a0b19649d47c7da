// Stand-in for the game-services SDK's answer listing the achievements.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

import java.util.ArrayList;
import java.util.List;

public class GetAchievementsResponse extends RequestResponse {
	final List<Achievement> mList = new ArrayList<>();
	public List<Achievement> getAchievementsList() { return mList; }
	public int getNumVisibleAchievements() { return mList.size(); }
}
