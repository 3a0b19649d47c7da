// Stand-in for the game-services SDK's synced string: a local value, the cloud's value and whether they conflict.
package com.amazon.ags.api.whispersync.model;

import java.util.HashMap;
import java.util.Map;

public class SyncableDeveloperString {
	// the cloud: name -> the value last uploaded from any device
	public static final Map<String, String> sCloud = new HashMap<>();
	private final String mName;
	private String mValue, mCloudValue;
	private boolean mChanged, mConflict;
	public SyncableDeveloperString(String name) { mName = name; }
	public String getValue() { return mValue; }
	public void setValue(String value) {
		mValue = value;
		mChanged = true;
	}
	public String getCloudValue() { return mCloudValue; }
	public boolean inConflict() { return mConflict; }
	public void markAsResolved() { mConflict = false; }
	// one sync: takes a newer cloud value (a conflict if changed here too) and answers 1, else uploads a change and answers 2
	public int synchronize() {
		String cloud = sCloud.get(mName);
		if (cloud != null && !cloud.equals(mCloudValue)) {
			mCloudValue = cloud;
			if (mChanged) {
				mConflict = true;
			} else {
				mValue = cloud;
			}
			return 1;
		}
		if (mChanged && !mConflict) {
			sCloud.put(mName, mValue);
			mCloudValue = mValue;
			mChanged = false;
			return 2;
		}
		return 0;
	}
}
