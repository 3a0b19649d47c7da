/*
 * Runs a share flow on the UI thread of the activity passed to ShareStatus, which is kept in
 * static state for later calls. Native code reports whether the user is authorized. An authorized
 * user gets a message dialog pre-filled with the native default text; otherwise a login dialog is
 * shown. ShareMessage depends on ShareStatus having set sContext first.
 */
package com.obtelin.nba;

import android.app.Activity;

public class TwitterUtility {
	//Context
	private static Activity sContext;
	private static boolean sIsAuthorized;
	
	static 
    {
		System.loadLibrary("nba2k14");
    }
	
	public native static boolean IsAuthorized();
	public native static String  GetDefaultMessage();
	
	private static void SyncTwitterStatus()
	{
		sIsAuthorized = IsAuthorized();
	}
	
	private static boolean Login()
	{
		LoginDialog dialog = new LoginDialog(sContext);
		dialog.show();
		return (false);
	}
	
	private static void __ShareStatus()
	{
		SyncTwitterStatus();
		if (sIsAuthorized == false){
			// Login always returns false, so the flag stays false and no message is shared in this
			// pass.
			sIsAuthorized = Login();
		}
		else
		{
			ShareMessage();
		}
	}
	
	public static void ShareStatus(Activity context)
	{
		sContext = context;
		sContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				__ShareStatus();			
			}
		});
		
	}
	
	private static void __ShareMessage()
	{
		String hint = GetDefaultMessage();
		MessageDialog dialog = new MessageDialog(sContext,hint);
		dialog.show();
	}
	
	public static void ShareMessage()
	{
		sContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				__ShareMessage();						
			}
		});
		
	}
}
