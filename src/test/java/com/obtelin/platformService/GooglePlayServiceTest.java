/*
 * Checks the Google Play service end to end through AndroidUtility under Robolectric, reading the
 * GamesClient stub's private static sets of unlocked achievements and scores by reflection. setUp
 * clears the engine log and the PlatformService singleton, then builds MainActivity and takes the
 * service it chose. signIn toggles the service on and then idles the main looper, so sign-in work
 * posted there has finished before any assertion.
 */
package com.obtelin.platformService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.games.GamesClient;
import com.ixvetor.nba2k14android.MainActivity;
import com.ixvetor.nba2k14google.R;
import com.obtelin.nba.AndroidUtility;

import engine.Engine;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceTest {
	private Activity act;
	private PlatformService.IPlatformService ps;

	@Before
	public void setUp() {
		Engine.reset();
		ReflectionHelpers.setStaticField(PlatformService.class, "sInstance", null);
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		ps = PlatformService.getInstance();
	}

	private void signIn() {
		AndroidUtility.ToggleGameCircleOn();
		// Runs everything posted to the main looper, including the sign-in callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Set<?> unlocked() {
		return ReflectionHelpers.getStaticField(GamesClient.class, "sUnlocked");
	}

	private Map<?, ?> scores() {
		return ReflectionHelpers.getStaticField(GamesClient.class, "sScores");
	}

	@Test
	public void signInLoadsAchievementsAndReportsUnderMappedIds() {
		signIn();
		assertTrue(Engine.heard("FillAchievement()"));
		assertTrue(ps.IsAchievementInitFinished() && ps.IsAchievementInitSuccess());
		AndroidUtility.UnlockAchievement("nba2k14mvp", 100);
		AndroidUtility.UnlockAchievement("nba2k14sniper", 50);
		AndroidUtility.ReportLeaderboardScore("nba2k14games", 7);
		// Ids are sent under "YOUR_ACHIEVEMENT_ID_" plus the game's id, and leaderboards under
		// "YOUR_LEADERBOARD_ID_" plus the game's id.
		assertTrue(unlocked().contains("YOUR_ACHIEVEMENT_ID_nba2k14mvp"));
		// A progress of 50 does not unlock the achievement.
		assertFalse(unlocked().contains("YOUR_ACHIEVEMENT_ID_nba2k14sniper"));
		assertEquals(7L, scores().get("YOUR_LEADERBOARD_ID_nba2k14games"));
		// Stopping and starting the service reloads achievements after the looper idles. The list
		// is then found to carry the game's own id with progress 100, so the mapped id is turned
		// back.
		ps.onStop();
		ps.onStart();
		shadowOf(Looper.getMainLooper()).idle();
		boolean found = false;
		for (Achievement a : AndroidUtility.GetAchievementList())
			found |= a.getId().equals("nba2k14mvp") && a.getProgress() == 100;
		assertTrue(found);
	}

	@Test
	public void selectorOpensChooserAndItsButtonsOpenScreens() {
		signIn();
		int[] buttons = { R.id.achievement_button, R.id.leaderboad_button };
		String[] actions = { "VIEW_ACHIEVEMENTS", "VIEW_LEADERBOARDS" };
		for (int i = 0; i < 2; i++) {
			// Each pass opens the chooser dialog, clicks one of its buttons and expects a started
			// activity with the matching games action.
			AndroidUtility.GooglePlaySelector();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			Intent screen = shadowOf(act).getNextStartedActivityForResult().intent;
			assertEquals("com.google.android.gms.games." + actions[i], screen.getAction());
		}
	}

	@Test
	public void cloudDataSavedComesBackInTheNextSession() {
		signIn();
		// Only the first 3 of the 4 bytes are saved, because the length argument is 3.
		AndroidUtility.SaveCloudData("career", new byte[] { 1, 2, 3, 4 }, 3);
		// Running setUp again rebuilds the activity and service as a new session. It leaves the
		// GamesClient statics alone, so the saved data is still there.
		setUp();
		signIn();
		assertArrayEquals(new byte[] { 1, 2, 3 }, AndroidUtility.GetCloudData("career"));
		AndroidUtility.ClearCloudData("career");
		// A cleared entry reads back as an empty array, not null.
		assertArrayEquals(new byte[0], AndroidUtility.GetCloudData("career"));
	}

	@Test
	public void callsBeforeSignInChangeNothing() {
		AndroidUtility.UnlockAchievement("nba2k14luckydog", 100);
		AndroidUtility.ReportLeaderboardScore("nba2k14champion", 3);
		AndroidUtility.SaveCloudData("early", new byte[] { 1 }, 1);
		AndroidUtility.GooglePlaySelector();
		// The chooser is not opened before sign-in.
		assertNull(ShadowDialog.getLatestDialog());
		signIn();
		assertFalse(unlocked().contains("YOUR_ACHIEVEMENT_ID_nba2k14luckydog"));
		assertNull(scores().get("YOUR_LEADERBOARD_ID_nba2k14champion"));
		assertNull(AndroidUtility.GetCloudData("early"));
	}

	@Test
	public void offlineSignInFailsWithAlert() {
		// With no active network the sign-in fails. The alert then carries the FAIL_SIGNIN text,
		// and achievement loading never finishes.
		shadowOf((ConnectivityManager) act.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		signIn();
		assertEquals(act.getString(R.string.FAIL_SIGNIN), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(ps.IsAchievementInitFinished());
	}
}
