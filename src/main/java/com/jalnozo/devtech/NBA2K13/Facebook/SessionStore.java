/*
 * Restores a Facebook session from the private preferences file "facebook-session" and returns the
 * session's own validity check.
 */
package com.jalnozo.devtech.NBA2K13.Facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class SessionStore {
	private static final String KEY = "facebook-session";

	public static boolean restore(Facebook session, Context context) {
		SharedPreferences saved = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
		// Missing keys give a null token and an expiry of 0.
		session.setAccessToken(saved.getString("access_token", null));
		session.setAccessExpires(saved.getLong("expires_in", 0));
		return session.isSessionValid();
	}
}
