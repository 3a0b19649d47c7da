// Stand-in for the game-services SDK: the answer to one request.
package com.amazon.ags.api;

public class RequestResponse {
	protected boolean mError;
	public boolean isError() { return mError; }
}
