/*
 * Robolectric tests of when the expansion download starts. MainActivity and AlarmReceiver start
 * DownloadService only while the main expansion file is missing. The service itself ends as
 * unlicensed with a network, and without one schedules an AlarmReceiver broadcast.
 */
package com.ixvetor.nba2k14android;

import static org.junit.Assert.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	@Before
	public void setUp() {
		Engine.reset();
	}

	private boolean startedDownload() {
		boolean found = false;
		Intent i;
		// Drains every started-service intent, so each call sees only the services started since
		// the previous call. It returns true if any of them was DownloadService.
		while ((i = shadowOf(getApplication()).getNextStartedService()) != null)
			found |= DownloadService.class.getName().equals(i.getComponent().getClassName());
		return found;
	}

	@Test
	public void startsDownloadOnlyWithoutExpansionFile() throws Exception {
		Application app = getApplication();
		ShadowEnvironment.addExternalDir("sd");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(startedDownload());
		new AlarmReceiver().onReceive(app, new Intent());
		// AlarmReceiver starts the download too while the file is missing.
		assertTrue(startedDownload());

		int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// The name is main.<versionCode>.<package>.obb, so versionCode 5 gives
		// main.5.<package>.obb. createNewFile returns true only when the file did not exist
		// before.
		assertTrue(new File(app.getObbDir(), "main." + version + "." + app.getPackageName() + ".obb").createNewFile());
		Robolectric.buildActivity(MainActivity.class).setup();
		new AlarmReceiver().onReceive(app, new Intent());
		assertFalse(startedDownload());
	}

	private DownloadService run() {
		// startCommand(0, 1) passes no flags and start id 1, and get() returns the service after
		// onStartCommand has run.
		return Robolectric.buildService(DownloadService.class, new Intent()).create().startCommand(0, 1).get();
	}

	@Test
	public void serviceIsRefusedOnlineAndSetsAlarmOffline() {
		AlarmManager alarms = getApplication().getSystemService(AlarmManager.class);
		DownloadService s = run();
		// With Robolectric's default connected network, the service ends as unlicensed, stops
		// itself and sets no alarm.
		assertEquals(DownloaderService.STATE_FAILED_UNLICENSED, s.mStatus);
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// With no active network, the status stays 0 and an alarm is scheduled whose operation
		// broadcasts to AlarmReceiver.
		shadowOf(getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		s = run();
		assertEquals(0, s.mStatus);
		PendingIntent op = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertTrue(shadowOf(op).isBroadcast());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(op).getSavedIntent().getComponent().getClassName());
	}
}
