// Stand-in for the game-services SDK: holds a request's answer and hands it to the callback.
package com.amazon.ags.api;

public class AGResponseHandle<T extends RequestResponse> {
	private final T mResponse;
	public AGResponseHandle(T response) { mResponse = response; }
	public void setCallback(AGResponseCallback<T> callback) { callback.onComplete(mResponse); }
}
