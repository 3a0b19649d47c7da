/*
 * Plain holder for one download: source URL, target folder and file, and the User-Agent header to
 * send.
 */
package com.ixvetor.nba2k14android;

public class SimpleDownloadInfo {
	public String mUrl;
	public String mDestFile;
	public String mDestPath;
	public String mUserAgent;
}
