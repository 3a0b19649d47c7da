// Stand-in for Play services' ConnectionResult: a failed connection and its resolution, if any.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int NETWORK_ERROR = 7;

	private final PendingIntent mResolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		// The error code is dropped here; the real class keeps it for getErrorCode.
		mResolution = resolution;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
