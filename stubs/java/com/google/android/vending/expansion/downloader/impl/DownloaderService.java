// Stands in for the APK-expansion downloader library's service: the licence check before any
// fetch, and the retry alarm while the device is offline.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;

public abstract class DownloaderService extends Service {
	public static final int STATE_FAILED_UNLICENSED = 15;
	private static final long RETRY_DELAY = 60000;

	public int mStatus;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// No check while offline: the receiver starts the download again later.
			Intent retry = new Intent();
			retry.setClassName(this, getAlarmReceiverClassName());
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + RETRY_DELAY,
					PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_IMMUTABLE));
		} else if (!LicenseChecker.checkAccess(this, getPublicKey(), getSALT())) {
			mStatus = STATE_FAILED_UNLICENSED;
			Log.w("DownloaderService", "Not licensed: nothing is downloaded");
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
