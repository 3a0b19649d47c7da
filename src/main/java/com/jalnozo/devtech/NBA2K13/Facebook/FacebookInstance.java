/*
 * Shares a local image to Facebook through the older Facebook Android SDK, using one shared
 * instance. init must run first: it creates the client and async runner, restores a saved session
 * and registers auth and logout listeners. onFacebookShare stores the image path, then starts
 * login or, with a valid session, opens the message dialog; a successful login also opens that
 * dialog. The dialog's submit button calls uploadPhoto, which posts the image bytes and the
 * caption using the photos.upload method.
 */
package com.jalnozo.devtech.NBA2K13.Facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInstance {
	
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private Activity mNBAActivity;
	private Facebook mFacebook;
	private String mSharePngPath;
	private AsyncFacebookRunner mAsyncRunner;
	/**
	 * Empty, so every login asks authorize for no extra permissions.
	 */
	private String[] mPermissions = new String[]{};
	
	private static FacebookInstance mInstance = null;
	public static FacebookInstance instance(){
		if(mInstance == null){
			mInstance = new FacebookInstance();
		}
		return mInstance;
	}
	
	public void init(Activity act){
		mNBAActivity = act;
		mFacebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SessionStore.restore(mFacebook, mNBAActivity);
		SessionEvents.addAuthListener(new NBAAuthListener());
		SessionEvents.addLogoutListener(new NBALogoutListener());
	}
	
	public boolean isFacebookAuthorized(){
		return mFacebook.isSessionValid();
	}

	public void onFacebookShare(String filePath) {
		mSharePngPath = filePath;
		if (!mFacebook.isSessionValid())
		{
			login();
		}
		else{
			showMessageInput();
		}
		
	}
	public class NBAAuthListener implements SessionEvents.AuthListener {
		public void onAuthSucceed() {
		}
		public void onAuthFail(String error) {
			
		}
		
	}
	
	public class NBALogoutListener implements SessionEvents.LogoutListener{
		public void onLogoutBegin() {
			
			
			
		}
		
		public void onLogoutFinish() {
			mNBAActivity.runOnUiThread(new Runnable(){
				public void run() {
					Toast.makeText(mNBAActivity, "log out successed", Toast.LENGTH_SHORT).show();
				}
				
			});
		}
		
	}
	
	public class NBAUploadListener extends BaseRequestListener {
		public void onComplete(final String response, final Object state) {
			try {
				// executed in background thread
				JSONObject json = Util.parseJson(response);
				// getString throws JSONException when src is missing, so the success toast appears
				// only for a response that carries it.
				json.getString("src");
				// Toasts must be shown on the UI thread, so this is posted there from the request
				// thread.
				mNBAActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mNBAActivity, "Share successed", Toast.LENGTH_SHORT).show();
					}
				});
			} catch (JSONException e) {
				Log.w("NBA2k13", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("NBA2k13", "Facebook Error: " + e.getMessage());
			}
		}
	}
	
	public void showMessageInput(){
		// Posted to the UI thread so the dialog can be built even when the share was started from
		// another thread.
		mNBAActivity.runOnUiThread(new Runnable() {
			public void run() {
				FacebookMessageBox messagebox = 
						new FacebookMessageBox(mNBAActivity, "Default Message Here");
				messagebox.show();
			}
		});
	}
	
	public void login() {
		mNBAActivity.runOnUiThread(new Runnable(){

			public void run() {
				// The result arrives in LoginDialogListener, which continues the share or reports
				// a login error.
				mFacebook.authorize(mNBAActivity, mPermissions, new LoginDialogListener());
			}
			
		});
		
	}
	
	public void logout() {
		SessionEvents.onLogoutBegin();
        // Begin is signalled before the async logout; LogoutRequestListener signals finish, which
        // shows the logout toast.
        mAsyncRunner.logout(mNBAActivity, new LogoutRequestListener());
	}
	
	public void uploadPhoto(String message){
		Bundle params = new Bundle();
		params.putString("method", "photos.upload");

		params.putString("caption", message);
		
		// If the file can't be read this is null, and it goes into the bundle as is.
		byte[] data = loadImage(mSharePngPath);

		params.putByteArray("picture", data);

		mAsyncRunner.request(null, params, "POST", new NBAUploadListener(), null);
	}
	
	public byte[] loadImage(String url){
		byte[] data;
		try (FileInputStream in = new FileInputStream(url)) {
			// The buffer is sized from available(), which for a FileInputStream reports the bytes
			// left in the file.
			int len = in.available();
			data = new byte[len];  //图片转换成的byte[]
			in.read(data);//将图片数据赋给byte[]
		} catch (Exception e) {
			// Any failure, including a missing file, yields null.
			data = null;
		}
		return data;
	}
	
	private final class LoginDialogListener implements Facebook.DialogListener{
		public void onComplete(Bundle values){
			SessionEvents.onLoginSuccess();
			// A successful login continues the pending share by opening the message dialog.
			showMessageInput();
		}

        public void onFacebookError(FacebookError error) {
            SessionEvents.onLoginError(error.getMessage());
        }
        
        public void onError(DialogError error) {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onCancel() {
            // Cancelling is reported as a login error with a fixed message.
            SessionEvents.onLoginError("Action Canceled");
        }
	}
	
    private class LogoutRequestListener extends BaseRequestListener {
        public void onComplete(String response, final Object state) {
            SessionEvents.onLogoutFinish();
        }
    }

	
	
}
