// Stand-in for the sign-in service's SDK request runner: uploads are kept in memory.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AsyncFacebookRunner {
	public static final List<Bundle> photos = new ArrayList<Bundle>();
	private Facebook mFb;

	public AsyncFacebookRunner(Facebook fb) {
		mFb = fb;
	}

	/**
	 * Ignores graphPath and httpMethod and sends nothing over the network. Only a photos.upload
	 * carrying a picture succeeds and is kept in photos, while the SDK posts each request to the
	 * server.
	 */
	public void request(String graphPath, final Bundle params, String httpMethod, final RequestListener listener, final Object state) {
		new Thread() {
			public void run() {
				Map<String, Object> answer = new HashMap<String, Object>();
				if (!"photos.upload".equals(params.getString("method")) || params.getByteArray("picture") == null) {
					answer.put("error_msg", "no picture");
				} else {
					synchronized (photos) {
						photos.add(params);
						answer.put("src", "memory:photos/" + photos.size());
					}
				}
				listener.onComplete(new JSONObject(answer).toString(), state);
			}
		}.start();
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			public void run() {
				mFb.setAccessToken(null);
				mFb.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}

	public static interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}
}
