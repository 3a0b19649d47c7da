/*
 * Static helpers that native game code and Java callers use to show dialogs and toasts on the UI
 * thread, query device state (screen lock, foreground task, locale, network) and forward
 * achievement, leaderboard and cloud-save requests to the PlatformService singleton. Each public
 * show method posts its work with runOnUiThread and delegates to a private Impl method, so callers
 * may be on any thread. Dialog buttons report the player's choice back to native code through
 * quitgame and cancelquit. The last toast is kept in sToast so IsToastShown can poll it.
 */
package com.obtelin.nba;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.ixvetor.nba2k14android.DumpManager;
import com.ixvetor.nba2k14android.MainActivity;
import com.ixvetor.nba2k14google.R;
import com.obtelin.platformService.Achievement;
import com.obtelin.platformService.PlatformService;
import com.obtelin.platformService.PlatformService.IPlatformService;

import java.util.List;
import java.util.Locale;

public class AndroidUtility{
	static{
		// Loads the native library that implements quitgame, cancelquit and FillAchievement; it
		// must be loaded before any of those is called.
		System.loadLibrary("nba2k14");
	}
	
    /**
     * Most recent toast created by ShowToastNotificationImpl; each new toast replaces it, and it
     * stays null until the first one is made.
     */
    private static Toast		sToast = null;
    
	public static void showDialog(final String title, final String message, final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				showDialogImpl(title, message, context);
			}
		});
	}
	private static void showDialogImpl(String title, String message, final Activity context) {
		// Confirm ends the Flurry session through DumpManager before calling native quitgame, so
		// the session closes first; cancel calls cancelquit.
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(context.getString(R.string.text_dialog_confirm),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DumpManager.instance().EndFlurry();
				quitgame();
			}
		}).setNegativeButton(context.getString(R.string.text_dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				cancelquit();
			}
		}).setCancelable(false).create();
		dialog.show();
	}

	public static void showAlertDialog(final String title, final String message, final Activity context) {
		context.runOnUiThread(new Runnable() {
			public void run() {
				showAlertDialogImpl(title, message, context);
			}
		});
	}
	
	private static void showAlertDialogImpl(String title, String message, final Activity context) {
		// Single-button notice whose OK button is wired as the negative button and reports
		// cancelquit, the same callback as cancelling the quit dialog.
		Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNegativeButton(context.getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				cancelquit();
			}
		}).setCancelable(false).create();
		dialog.show();
	}
	
	public static void ShowToastNotification(final String message, final Activity context)
	{
	    context.runOnUiThread(new Runnable()
	    {
	        public void run()
	        {
	            ShowToastNotificationImpl(message, context);
	        }
	    });
	}
	
	private static void ShowToastNotificationImpl(String message, Activity context)
	{
	    sToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
	    sToast.show();
	}
	
	public static boolean IsToastShown(Activity context)
	{
	    // Returns false when no toast has been made yet or its view is null; otherwise reports
	    // whether that view is currently on screen.
	    boolean isShown = false;
	    if(sToast != null)
	    {
	        View toastView = sToast.getView();
	        if(toastView != null)
	        {
	            isShown = toastView.isShown();
	        }
	    }
	    
	    return isShown;
	}
	
	public static boolean IsScreenLocked(Activity context)
	{
	    KeyguardManager kgMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	    // True while the keyguard restricts input, that is while the lock screen is up.
	    return kgMgr.inKeyguardRestrictedInputMode();
	}
	public static boolean IsApplicationInBackground()
	{
	    boolean isInBack = false;
	    
	    ActivityManager am = (ActivityManager)MainActivity.GetInstance().getSystemService(Context.ACTIVITY_SERVICE);
	    // getRunningTasks(1) yields at most the most recent task, and an empty list leaves the
	    // result false. The app counts as backgrounded when that task's top activity belongs to
	    // another package.
	    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
	    if (!taskInfo.isEmpty()) 
	    {
	        ComponentName topActivity = taskInfo.get(0).topActivity; 
	        if (!topActivity.getPackageName().equals(MainActivity.GetInstance().getPackageName()))
	        {
	            isInBack = true;
	        }
	    }
	    
	    return isInBack;
	}
	
	public static boolean IsCurLanguageZH()
	{
	    // Matches only the exact zh_CN locale; zh_TW or a bare zh locale fail the equals check and
	    // return false.
	    if(Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
	    {
	        String lan = Locale.getDefault().getLanguage();
	        if(lan.equals("zh") || lan.equals("ZH"))
	            return true;
	    }
	    
	    return false;
	}
	
	public static boolean IsActiveNetworkAvailable()
	{
	    return MainActivity.GetInstance().isNetWorkAvailable();
	}
	
	public static void ToggleGameCircleOn()
	{
	    PlatformService.getInstance().ToggleSerivceOn();
	}
	
	
	public static void ShowGameCircleOverlay()
	{
	    PlatformService.getInstance().ShowServiceUI(IPlatformService.PLATFORM_UI_GAMECIRCLE);
	}
	
	public static void ShowAchievementOverlay()
	{
	    PlatformService.getInstance().ShowServiceUI(IPlatformService.PLATFORM_UI_ACHIEVEMENT);
	}
	
	public static void ShowLeaderboardOverlay()
	{
	    PlatformService.getInstance().ShowServiceUI(IPlatformService.PLATFORM_UI_LEADERBOARD);
	}
	
	public static void GooglePlaySelector()
	{
		PlatformService.getInstance().ShowServiceUI(IPlatformService.PLATFORM_UI_SELECTOR);
	}
	
	public static void UnlockAchievement(String achievement, float percentage)
	{
	    PlatformService.getInstance().UnlockAchievement(achievement, percentage);
	}
	
	public static List<Achievement> GetAchievementList()
	{
	    return PlatformService.getInstance().GetAchievementList();
	}
	
	public static int GetAchievementNum()
	{
	    return PlatformService.getInstance().GetAchievementNum();
	}
	
	/**
	 * Unlike the other helpers, this and IsAchievementInitSuccess are instance methods, so callers
	 * need an AndroidUtility object.
	 */
	public boolean IsAchievementInitFinished()
	{
	    return PlatformService.getInstance().IsAchievementInitFinished();
	}
	
	public boolean IsAchievementInitSuccess()
	{
	    return PlatformService.getInstance().IsAchievementInitSuccess();
	}
	
	public static void ReportLeaderboardScore(String leaderboard, int score)
	{
	    PlatformService.getInstance().ReportLeaderboardScore(leaderboard, score);
	}
	
	public static void SaveCloudData(String key, byte[] data, int length)
	{
	    PlatformService.getInstance().SaveCloudData(key, data, length);
	}
	
	public static byte[] GetCloudData(String key)
	{
	    return PlatformService.getInstance().GetCloudData(key);
	}
	
	public static void ClearCloudData(String key)
	{
	    PlatformService.getInstance().clearCloudData(key);
	}
	
	public static void ResovleConflictOfCloudData(String key)
	{
	    PlatformService.getInstance().ResovleConflictOfCloudData(key);
	}
	
	public static void SyncgronizeCloudData()
	{
	    PlatformService.getInstance().SynchronizeCloudData();
	}
	
	/**
	 * Implemented in the native library; quitgame and cancelquit are called from the dialog
	 * buttons above.
	 */
	public static native void quitgame();
	public static native void cancelquit();
	
	public static native void FillAchievement();
}
