// Stands in for the APK-expansion downloader library's client marshaller: only the start check
// that the app calls.
package com.google.android.vending.expansion.downloader;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		String pkg = context.getPackageName();
		int version = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
		if (new File(context.getObbDir(), "main." + version + "." + pkg + ".obb").exists())
			return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}
}
