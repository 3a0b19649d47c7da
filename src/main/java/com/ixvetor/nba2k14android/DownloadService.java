package com.ixvetor.nba2k14android;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Supplies the licensing key, salt and alarm receiver class that the downloader base class asks
 * for.
 */
public class DownloadService extends DownloaderService {
    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00
    };

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    /**
     * Names the receiver that restarts this service when its alarm fires.
     */
    @Override
    public String getAlarmReceiverClassName() {
        return AlarmReceiver.class.getName();
    }
}
