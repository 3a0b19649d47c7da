// Stand-in for the game-services SDK's game data: the local synced strings by name.
package com.amazon.ags.api.whispersync;

import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;

import java.util.HashMap;
import java.util.Map;

public class GameDataMap {
	final Map<String, SyncableDeveloperString> mStrings = new HashMap<>();
	public SyncableDeveloperString getDeveloperString(String name) {
		return mStrings.computeIfAbsent(name, SyncableDeveloperString::new);
	}
}
