// Stand-in for the sign-in service's SDK helpers.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		// Only error_msg is checked; the real SDK also checks error and error_code.
		JSONObject json = new JSONObject(response);
		if (json.has("error_msg")) {
			throw new FacebookError(json.getString("error_msg"));
		}
		return json;
	}
}
