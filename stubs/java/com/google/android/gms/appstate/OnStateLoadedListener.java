// Stand-in for Play's app state load listener (states named by string here).
package com.google.android.gms.appstate;

public interface OnStateLoadedListener {
	void onStateLoaded(int statusCode, String stateKey, byte[] localData);
}
