/*
 * Downloads one URL into a file on its own thread and reports the outcome as one empty message
 * whose what is a Msg_ code. SetDownloadInfo must be called before start(), since run uses both
 * the info and the handler. An interrupt() of the thread cancels the download.
 */
package com.ixvetor.nba2k14android;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleHttpDownloadThread extends Thread {
	/**
	 * These go out as Message.what, which is how the handler tells the outcomes apart.
	 */
	static final int Msg_connectionError = 2;
	static final int Msg_finished = 3;
	static final int Msg_fileCourrpt = 4;
	static final int Msg_userCancel = 5;
	private SimpleDownloadInfo mInfo;
	private Handler mHandler;

	public void SetDownloadInfo(SimpleDownloadInfo info, Handler handler) {
		mInfo = info;
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(Download());
	}

	private int Download() {
		HttpURLConnection conn;
		InputStream in;
		try {
			conn = (HttpURLConnection) new URL(mInfo.mUrl).openConnection();
			conn.setRequestProperty("User-Agent", mInfo.mUserAgent);
			// answers of 400 and above throw here
			in = conn.getInputStream();
		} catch (IOException e) {
			return Msg_connectionError;
		}
		// Creates the folder and any missing parents; a folder that already exists is left as it
		// is.
		new File(mInfo.mDestPath).mkdirs();
		long size = 0;
		try (in; OutputStream out = new FileOutputStream(mInfo.mDestFile)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Checked once per buffer, so a cancel takes effect only after the current read
				// returns.
				if (isInterrupted()) {
					return Msg_userCancel;
				}
				out.write(buffer, 0, n);
				size += n;
			}
		} catch (IOException e) {
			return Msg_fileCourrpt;
		}
		// With no Content-Length the value is -1, so any size counts as finished. With 800 bytes
		// declared and 500 read, the result is Msg_fileCourrpt.
		return size < conn.getContentLengthLong() ? Msg_fileCourrpt : Msg_finished;
	}
}
