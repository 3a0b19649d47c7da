// Stand-in for the game-services SDK's request callback.
package com.amazon.ags.api;

public interface AGResponseCallback<T extends RequestResponse> {
	void onComplete(T result);
}
