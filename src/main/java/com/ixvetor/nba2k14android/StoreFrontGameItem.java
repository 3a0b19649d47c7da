package com.ixvetor.nba2k14android;

public class StoreFrontGameItem {
	public String mName;
	public String mIconURL;
	public String mTitle;
	public String mIntro;
	public String mPrice;
	public String mLink;
	public String mCategory;
	public String mDestPath;
	public SimpleDownloadInfo mInfo;

	// the icon goes to mDestPath, in a file named after the item
	public void SetupDownloadInfo() {
		mInfo = new SimpleDownloadInfo();
		mInfo.mUrl = mIconURL;
		mInfo.mDestPath = mDestPath;
		mInfo.mDestFile = mDestPath + mName + ".png";
		mInfo.mUserAgent = "Android";
	}
}
