/*
 * Keeps a static reference to the newest instance, then in onCreate wires each subsystem to it in
 * turn: platform service, DumpManager, BluetoothMatch, Facebook, the controller, and last the
 * expansion download check. The lifecycle callbacks then forward to the platform service, before
 * super on the way down and after super on the way up. Activity results go to both BluetoothMatch
 * and the platform service.
 */
package com.ixvetor.nba2k14android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.bda.controller.Controller;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.jalnozo.devtech.NBA2K13.Facebook.FacebookInstance;
import com.obtelin.nba.MogaControllerListener;
import com.obtelin.nba.bluetooth.BluetoothMatch;
import com.obtelin.platformService.PlatformService;

/**
 * The activity the engine runs in. It chooses the platform service and sets the crash report,
 * Bluetooth, Facebook, controller and expansion download parts going.
 */
public class MainActivity extends Activity {
	private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Static, and replaced by a new handler on each onCreate.
	 */
	public static StoreFrontManager.StoreFrontHandler mStoreHandler = null;
	public BluetoothMatch.BluetoothHandler mBluetoothHandler = null;
	/**
	 * Only onCreate assigns it and nothing clears it, so GetInstance returns null before the first
	 * onCreate and the newest activity afterwards.
	 */
	private static MainActivity mInstance = null;
	private Controller mController = null;

	static {
		// Runs when the class is first initialised, so the native library is loaded before any
		// instance exists.
		System.loadLibrary("nba2k14");
	}

	public static MainActivity GetInstance() {
		return mInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mStoreHandler = new StoreFrontManager.StoreFrontHandler();
		mBluetoothHandler = new BluetoothMatch.BluetoothHandler();

		// Amazon devices are told by their manufacturer, as SoundPlayer and MusicPlayer tell them.
		PlatformService.setPlatform(Build.MANUFACTURER.equals("Amazon") ? PlatformService.PLTFORM_AMAZON
				: PlatformService.PLATFORM_GENERIC_ANDROID);
		// The platform is chosen just above, before this first getInstance() call in the class.
		PlatformService.getInstance().setActivity(this);

		DumpManager.instance().Init(this, true, FLURRY_KEY);
		BluetoothMatch.instance().initContext(this);
		FacebookInstance.instance().init(this);

		mController = Controller.getInstance(this);
		mController.init();
		// new Handler() here binds to the main thread's looper, since onCreate runs there, so
		// controller events reach the listener on the UI thread.
		mController.setListener(new MogaControllerListener(), new Handler());

		// Starts DownloadService only while the main expansion file is missing, as
		// DownloadServiceTest checks. A NameNotFoundException is only printed, and the activity
		// carries on.
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), DownloadService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean isNetWorkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False with no active network, and also when one exists but is not yet connected.
		return info != null && info.isConnected();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PlatformService.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlatformService.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		// On the way down the platform service is told before the activity's own callback runs.
		PlatformService.getInstance().onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		PlatformService.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The controller is released before the platform service is told.
		mController.exit();
		PlatformService.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both, whatever its request code.
		BluetoothMatch.instance().onBluetoothActivityResult(requestCode, resultCode, data);
		PlatformService.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
