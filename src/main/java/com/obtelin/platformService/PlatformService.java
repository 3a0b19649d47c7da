/*
 * Chooses and caches the platform service implementation. setPlatform must be called with
 * PLATFORM_GENERIC_ANDROID or PLTFORM_AMAZON before getInstance; otherwise getInstance throws an
 * Error. The first getInstance call creates a GooglePlayService or takes the AmazonService
 * singleton, and later setPlatform calls do not replace the cached instance.
 */
package com.obtelin.platformService;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

public class PlatformService {
	private static IPlatformService sInstance;
	/**
	 * Starts at -1, which getInstance rejects.
	 */
	private static int sPlatform = -1;
	
	public static IPlatformService getInstance()
	{
		if ( sPlatform != PLATFORM_GENERIC_ANDROID && sPlatform != PLTFORM_AMAZON)
		{
			throw new Error("invalid platform");
		}
		
		if (sInstance == null )
		{
			if (sPlatform == PLATFORM_GENERIC_ANDROID)
			{
				sInstance = new GooglePlayService();
			}
			else
			{
				sInstance = AmazonService.getInstace();
			}
		}
		
		return sInstance;
	}
	
	private PlatformService()
	{		
	}
	
	
	static public final int PLATFORM_GENERIC_ANDROID = 0;
	public static final int PLTFORM_AMAZON = 1;
	
	public static void setPlatform(int plat)
	{
		sPlatform = plat;
	}
	
	public static int getPlatform()
	{
		return sPlatform;
	}
	
	/**
	 * Implemented by both services returned from getInstance; the PLATFORM_UI constants are the
	 * values passed to ShowServiceUI.
	 */
	public interface IPlatformService {
		
		final static int PLATFORM_UI_GAMECIRCLE = 0;
		final static int PLATFORM_UI_ACHIEVEMENT = 1;
		final static int PLATFORM_UI_LEADERBOARD = 2;
		final static int PLATFORM_UI_SELECTOR = 3;	
		
		void setActivity(Activity _activity);

		void onResume();
		void onPause();
		void onDestroy();
		void onStart();
		void onStop();
		void onActivityResult(int requestCode,int responseCode,Intent intent);
		
		void ShowServiceUI(int UIType);
		void ToggleSerivceOn();
	
		/*
		 * report achievement and percentage to Service
		 */
		void UnlockAchievement(String id,float percent);
		/*
		 * filled by the service's async achievement request
		 */
		List<Achievement> GetAchievementList();
		int GetAchievementNum();
		boolean IsAchievementInitFinished();
		boolean IsAchievementInitSuccess();
		
		void ReportLeaderboardScore(String id, int score);

		void SaveCloudData(String dataName,byte[] data,int size);
		byte[] GetCloudData(String dataName);
		void ResovleConflictOfCloudData(String dataName);
		void SynchronizeCloudData();
		void clearCloudData(String dataName);
	}

}
