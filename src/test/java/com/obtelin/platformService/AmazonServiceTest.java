package com.obtelin.platformService;

import static org.junit.Assert.*;

import android.os.Build;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.amazon.ags.constants.LeaderboardFilter;
import com.google.android.vending.licensing.util.Base64;
import com.ixvetor.nba2k14android.MainActivity;
import com.obtelin.nba.AndroidUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AmazonServiceTest {
	/**
	 * Aliases to the stubs' static server maps: the test seeds them before a call and reads the
	 * server's result from them afterwards.
	 */
	private final Map<String, Long> scores = LeaderboardsClient.sScores;
	private final Map<String, Float> progress = AchievementsClient.sProgress;

	@Before
	public void setUp() {
		// Drops the cached WhispersyncClient, so local synced values left by an earlier test are
		// gone.
		AmazonGamesClient.shutdown();
		scores.clear();
		progress.clear();
		SyncableDeveloperString.sCloud.clear();
		// Both singletons are cleared so the next lookup builds a fresh service for this test
		// instead of reusing one bound to an old activity.
		ReflectionHelpers.setStaticField(PlatformService.class, "sInstance", null);
		ReflectionHelpers.setStaticField(AmazonService.class, "sInstance", null);
		// Set before the activity is built, so the activity's setup already runs with this
		// manufacturer.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs after the activity setup, so heard() only sees calls made by the test body and not
		// by the activity's start.
		Engine.reset();
	}

	@Test
	public void achievementsAndScores() {
		progress.put("a1", 0f);
		progress.put("a2", 50f);
		scores.put("nba2k14games", 10L);
		scores.put("nba2k14highscore", 90L);
		// Before the service is toggled on, neither call reaches the server, as the next two
		// assertions show.
		AndroidUtility.UnlockAchievement("a1", 100f);
		AndroidUtility.ReportLeaderboardScore("nba2k14games", 3);
		assertEquals(0f, progress.get("a1"), 0);
		assertEquals(10L, (long) scores.get("nba2k14games"));
		assertFalse(new AndroidUtility().IsAchievementInitFinished());
		assertNull(AndroidUtility.GetAchievementList());

		AndroidUtility.ToggleGameCircleOn();
		assertTrue(new AndroidUtility().IsAchievementInitFinished());
		assertTrue(new AndroidUtility().IsAchievementInitSuccess());
		assertEquals(2, AndroidUtility.GetAchievementNum());
		// sProgress is a LinkedHashMap, so the loaded list keeps insertion order and index 1 is
		// a2.
		assertEquals("a2", AndroidUtility.GetAchievementList().get(1).getId());
		assertEquals(50f, AndroidUtility.GetAchievementList().get(1).getProgress(), 0);
		assertTrue(Engine.heard("FillAchievement()"));

		AndroidUtility.UnlockAchievement("a1", 100f);
		assertEquals(100f, progress.get("a1"), 0);

		AndroidUtility.ReportLeaderboardScore("nba2k14games", 3);
		// The games board adds to the server's value: 10 on the server plus the reported 3 gives
		// 13.
		assertEquals(13L, (long) scores.get("nba2k14games"));
		AndroidUtility.ReportLeaderboardScore("nba2k14highscore", 85);
		// The highscore board keeps the larger value: 85 is below the stored 90, so 90 stays,
		// while 95 then replaces it.
		assertEquals(90L, (long) scores.get("nba2k14highscore"));
		AndroidUtility.ReportLeaderboardScore("nba2k14highscore", 95);
		assertEquals(95L, (long) scores.get("nba2k14highscore"));
		AndroidUtility.ReportLeaderboardScore("nba2k14unknown", 5);
		// An unknown leaderboard id is never submitted, so the server still holds only its two
		// boards.
		assertEquals(2, scores.size());

		// two reports before the server answers: each adds the server's score once
		List<Runnable> held = new ArrayList<>();
		ReflectionHelpers.setField(AmazonService.getInstace(), "ldClient", new LeaderboardsClient() {
			@Override
			public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String id, LeaderboardFilter f, Object... data) {
				// The answer is built now, so it carries the score of 13 read at request time and
				// not at callback time.
				AGResponseHandle<GetPlayerScoreResponse> answer = super.getLocalPlayerScore(id, f, data);
				return new AGResponseHandle<GetPlayerScoreResponse>(null) {
					@Override
					public void setCallback(AGResponseCallback<GetPlayerScoreResponse> callback) {
						held.add(() -> answer.setCallback(callback));
					}
				};
			}
		});
		AndroidUtility.ReportLeaderboardScore("nba2k14games", 3);
		AndroidUtility.ReportLeaderboardScore("nba2k14games", 4);
		// Both held answers carry 13, so the callbacks submit 16 and then 17, and the later submit
		// is what stays.
		held.forEach(Runnable::run);
		assertEquals(17L, (long) scores.get("nba2k14games"));
	}

	@Test
	public void cloudData() throws Exception {
		byte[] mine = {1, 2, 3}, other = {9, 8};
		AndroidUtility.SaveCloudData("save", mine, 3);
		// Before sign-in the save is not stored locally, so nothing comes back.
		assertNull(AndroidUtility.GetCloudData("save"));

		AndroidUtility.ToggleGameCircleOn();
		// The onFirstSynchronize event is sent only from synchronize, so the toggle has already
		// run one sync.
		assertTrue(Engine.heard("onWhisperSyncFirstSynchronize()"));
		AndroidUtility.SaveCloudData("save", mine, 3);
		assertArrayEquals(mine, AndroidUtility.GetCloudData("save"));
		AndroidUtility.SyncgronizeCloudData();
		assertTrue(Engine.heard("onWhisperSyncDataUploadedToCloud()"));
		// The upload stores the bytes Base64-encoded under the same name.
		assertArrayEquals(mine, Base64.decode(SyncableDeveloperString.sCloud.get("save")));

		AndroidUtility.ClearCloudData("save");
		// A cleared entry reads back as an empty array, not null.
		assertEquals(0, AndroidUtility.GetCloudData("save").length);
		// Stands in for another device uploading other bytes.
		SyncableDeveloperString.sCloud.put("save", Base64.encode(other));
		AndroidUtility.SyncgronizeCloudData();
		assertTrue(Engine.heard("onWhisperSyncNewClientData()"));
		// The clear left a local change, so the new cloud value is held as a conflict and the
		// local value stays empty until the conflict is resolved.
		assertEquals(0, AndroidUtility.GetCloudData("save").length);
		AndroidUtility.ResovleConflictOfCloudData("save");
		assertArrayEquals(other, AndroidUtility.GetCloudData("save"));
	}
}
