// Stand-in for the game-services SDK's sync client: syncs the local strings with the in-memory cloud.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

public class WhispersyncClient {
	private final GameDataMap mData = new GameDataMap();
	private WhispersyncEventListener mListener;
	private boolean mSynced;
	public GameDataMap getGameData() { return mData; }
	public void setWhispersyncEventListener(WhispersyncEventListener listener) { mListener = listener; }
	/**
	 * Syncs at once on the caller's thread, unlike the SDK, which syncs in the background.
	 */
	public void synchronize() {
		int got = 0;
		for (SyncableDeveloperString s : mData.mStrings.values()) {
			got |= s.synchronize();
		}
		if (!mSynced) {
			mSynced = true;
			mListener.onFirstSynchronize();
		}
		if ((got & 1) != 0) {
			mListener.onNewCloudData();
		}
		if ((got & 2) != 0) {
			mListener.onDataUploadedToCloud();
		}
	}
}
