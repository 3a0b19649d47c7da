/*
 * Keeps one zip resource file and a read-only descriptor for it in static state, set up by init.
 * It answers asset lookups by name from that zip, for callers such as SoundPlayer. Until init
 * succeeds, each lookup returns null or -1.
 */
package com.obtelin.nba;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.IOException;

public class ZipFileDescriptor {
	private static ZipResourceFile mZipFile = null;
	private static ParcelFileDescriptor mFileDescriptor = null;
	
	static void init(String zipFilePath)
	{
		try
		{
			// If opening fails, the failure is only logged and mZipFile stays null, so the lookups
			// below return null or -1.
			mZipFile = new ZipResourceFile(zipFilePath, "AudioFiles/NBAAudio");
			mFileDescriptor = ParcelFileDescriptor.open(new File(zipFilePath), ParcelFileDescriptor.MODE_READ_ONLY); 
		}
		catch (IOException e)
		{
			Log.d("ZipFile", "load zip resource file failed.");
		}		
	}
	
	static int getFd()
	{
		return (mZipFile == null ? -1 : mFileDescriptor.getFd());
	}
	
	static AssetFileDescriptor getFileDescriptor(String assetFileName)
	{
		return (mZipFile == null ? null : mZipFile.getAssetFileDescriptor(assetFileName));
	}
	
	static long getAssetFileStartOffset(String assetFileName)
	{
		return (mZipFile == null ? -1 : mZipFile.getAssetFileStartOffset(assetFileName));
	}
	
	static long getAssetFileLength(String assetFileName)
	{
		return (mZipFile == null ? -1 : mZipFile.getAssetFileLength(assetFileName));
	}
}
