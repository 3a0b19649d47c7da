/*
 * Checks AndroidUtility's static helpers against Robolectric device state. The dialog helpers show
 * quit and alert dialogs whose buttons call back into the engine. The query helpers report screen
 * lock, background state, the simplified Chinese locale and network availability. Each button
 * press must close its dialog and produce exactly one of quitgame or cancelquit. The engine record
 * is then reset so each press is counted on its own.
 */
package com.obtelin.nba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixvetor.nba2k14android.MainActivity;

import engine.Engine;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilityTest {
	private MainActivity mActivity;

	@Before
	public void setUp() {
		Engine.reset();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A null label skips the button text check, as used for the alert dialog.
	 */
	private void press(int which, String label, String call) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (label != null) {
			assertEquals(label, d.getButton(which).getText().toString());
		}
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertTrue(Engine.heard(call));
		// Exactly one of the two engine calls per press; a press that sent both or neither fails.
		assertEquals(1, Engine.count("quitgame") + Engine.count("cancelquit"));
		Engine.reset();
	}

	@Test
	public void dialogButtonsReachEngine() {
		AndroidUtility.showDialog("Quit", "Leave?", mActivity);
		press(AlertDialog.BUTTON_POSITIVE, "Confirm", "quitgame()");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
		// Confirming quit also ends the analytics session, seen as the last FlurryAgent message.
		assertEquals("session ended", logs.get(logs.size() - 1).msg);
		AndroidUtility.showDialog("Quit", "Leave?", mActivity);
		press(AlertDialog.BUTTON_NEGATIVE, "Cancel", "cancelquit()");
		AndroidUtility.showAlertDialog("Note", "Hi", mActivity);
		// The alert dialog's negative button is expected to reach cancelquit as well.
		press(AlertDialog.BUTTON_NEGATIVE, null, "cancelquit()");
	}

	@Test
	public void queriesAnswerFromDeviceState() {
		KeyguardManager kg = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode on the keyguard is what IsScreenLocked reports.
		shadowOf(kg).setinRestrictedInputMode(true);
		assertTrue(AndroidUtility.IsScreenLocked(mActivity));
		shadowOf(kg).setinRestrictedInputMode(false);
		assertFalse(AndroidUtility.IsScreenLocked(mActivity));

		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// The top activity of the only running task decides: another package counts as background,
		// this activity does not.
		shadowOf(am).setTasks(Arrays.asList(task));
		task.topActivity = new ComponentName("other.app", "other.app.Main");
		assertTrue(AndroidUtility.IsApplicationInBackground());
		task.topActivity = mActivity.getComponentName();
		assertFalse(AndroidUtility.IsApplicationInBackground());

		// zh_CN passes and zh_TW fails, so the check looks at more than the zh language code.
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		assertTrue(AndroidUtility.IsCurLanguageZH());
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		assertFalse(AndroidUtility.IsCurLanguageZH());

		// The default active network counts as available; a disconnected Wi-Fi network does not.
		assertTrue(AndroidUtility.IsActiveNetworkAvailable());
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(AndroidUtility.IsActiveNetworkAvailable());
	}
}
