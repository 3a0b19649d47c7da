// Stand-in for the Play services client base: the connection both game clients share, kept in memory.
package com.google.android.gms.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class GooglePlayServicesClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailed;
	private boolean mConnected = false;

	protected GooglePlayServicesClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failed) {
		mContext = context;
		mCallbacks = callbacks;
		mFailed = failed;
	}

	// The device's player is signed in when the device is online; offline the sign-in fails
	// with NETWORK_ERROR, which has no resolution. Either answer comes on the main looper.
	public void connect() {
		mHandler.post(() -> {
			NetworkInfo net = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (net == null || !net.isConnected()) {
				mFailed.onConnectionFailed(new ConnectionResult(ConnectionResult.NETWORK_ERROR, null));
			} else {
				mConnected = true;
				mCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
