// Stand-in for the game-services SDK's achievement: an id and the player's progress.
package com.amazon.ags.api.achievements;

public class Achievement {
	private final String mId;
	private final float mProgress;
	Achievement(String id, float progress) {
		mId = id;
		mProgress = progress;
	}
	public String getId() { return mId; }
	public float getProgress() { return mProgress; }
}
