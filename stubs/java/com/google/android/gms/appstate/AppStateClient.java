// Stand-in for Play's app state (saved data) client: the player's named states kept in memory.
package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class AppStateClient extends GooglePlayServicesClient {
	public static final int STATUS_OK = 0;
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	// what the service holds for the player, by state name
	private static final Map<String, byte[]> sStates = new HashMap<String, byte[]>();

	public static class Builder {
		private final AppStateClient mClient;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
			mClient = new AppStateClient(context, callbacks, failed);
		}

		public AppStateClient create() {
			return mClient;
		}
	}

	private AppStateClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
		super(context, callbacks, failed);
	}

	public void updateState(String stateKey, byte[] data) {
		sStates.put(stateKey, data.clone());
	}

	public void loadState(final OnStateLoadedListener listener, final String stateKey) {
		final byte[] data = sStates.get(stateKey);
		mHandler.post(() -> listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : STATUS_OK, stateKey, data));
	}

	// every state the player has, each reported through onStateLoaded
	public void listStates(OnStateLoadedListener listener) {
		for (String key : sStates.keySet()) {
			loadState(listener, key);
		}
	}
}
