/*
 * Receives the download alarm and asks the expansion downloader library to start DownloadService
 * again if the expansion files still need downloading.
 */
package com.ixvetor.nba2k14android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Restarts the expansion file download with the <code>DownloadService</code>
 * when the alarm fires.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                    DownloadService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, so the broadcast ends without starting a download.
            e.printStackTrace();
        }
    }
}
