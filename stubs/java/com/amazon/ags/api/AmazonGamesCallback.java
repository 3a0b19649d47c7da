// Stand-in for the game-services SDK's start-up callback.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady(AmazonGamesClient client);
	void onServiceNotReady(AmazonGamesStatus status);
}
