// Stand-in for the Flurry analytics SDK's FlurryAgent: logs the sessions and errors it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}

	public static void onError(String errorId, String message, Throwable exception) {
		Log.e(TAG, errorId + ": " + message, exception);
	}
}
