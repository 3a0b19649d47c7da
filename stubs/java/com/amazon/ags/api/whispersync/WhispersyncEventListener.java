// Stand-in for the game-services SDK's sync event listener.
package com.amazon.ags.api.whispersync;

public interface WhispersyncEventListener {
	void onNewCloudData();
	void onDataUploadedToCloud();
	void onFirstSynchronize();
	void onThrottled();
	void onDiskWriteComplete();
}
