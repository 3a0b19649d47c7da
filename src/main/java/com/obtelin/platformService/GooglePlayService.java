package com.obtelin.platformService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;
import com.ixvetor.nba2k14google.R;
import com.obtelin.nba.AndroidUtility;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * handle google play games service: sign-in, achievement, leaderboard and app state cloud data.
 * The engine's achievement and leaderboard names map to play games ids through the strings
 * achievement_<name> and leaderboard_<name>.
 */
public class GooglePlayService implements PlatformService.IPlatformService,
	GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
	OnAchievementsLoadedListener, OnStateLoadedListener {

	static final int RC_SIGN_IN = 9001;
	static final int RC_UNUSED = 5001;

	private Activity activity;

	private GamesClient gamesClient = null;
	private AppStateClient appStateClient = null;
	private boolean isServiceOn = false;

	private List<Achievement> acList = null;
	private int acNum = 0;
	private boolean achieveInitFinished = false;
	private boolean achieveInitSuccess = false;

	// the last saved or loaded value of each named cloud data
	private HashMap<String, byte[]> cloudData = new HashMap<String, byte[]>();

	@Override
	public void setActivity(Activity _activity) {
		this.activity = _activity;
		gamesClient = new GamesClient.Builder(activity, this, this).create();
		// the app state client connects once the games client is signed in, and then synchronizes
		appStateClient = new AppStateClient.Builder(activity, new GooglePlayServicesClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				SynchronizeCloudData();
			}
		}, this).create();
	}

	@Override
	public void ToggleSerivceOn() {
		// Only the first call has any effect. It signs in through onStart, which does nothing
		// while isServiceOn is false.
		if (!isServiceOn)
		{
			isServiceOn = true;
			this.onStart();
		}
	}

	@Override
	public void onStart() {
		if (isServiceOn)
		{
			gamesClient.connect();
		}
	}

	@Override
	public void onStop() {
		appStateClient.disconnect();
		gamesClient.disconnect();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.v("NBA_GOOGLE", "signed in");
		InitAchievement();
		appStateClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e("NBA_GOOGLE", "unable to sign in");
		if (result.hasResolution())
		{
			try {
				// the sign-in screen answers in onActivityResult
				result.startResolutionForResult(activity, RC_SIGN_IN);
				return;
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		ShowSignInFailed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_SIGN_IN)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				gamesClient.connect();
			}
			else
			{
				ShowSignInFailed();
			}
		}
	}

	private void ShowSignInFailed()
	{
		// Switching the service off lets a later ToggleSerivceOn sign in again.
		isServiceOn = false;
		new AlertDialog.Builder(activity).setMessage(R.string.FAIL_SIGNIN).setNeutralButton(R.string.OK, null).create().show();
	}

	/**
	 * the play games id of an engine name, from the string <type>_<name>; null for a name
	 * without one
	 */
	private String GetPlayId(String type, String name)
	{
		int res = activity.getResources().getIdentifier(type + "_" + name, "string", activity.getPackageName());
		return res == 0 ? null : activity.getString(res);
	}

	/**
	 * the engine name whose achievement_ string holds the play games id
	 */
	private String GetAchievementName(String playId)
	{
		for (Field f : R.string.class.getFields())
		{
			try {
				if (f.getName().startsWith("achievement_") && activity.getString(f.getInt(null)).equals(playId))
				{
					return f.getName().substring("achievement_".length());
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return playId;
	}

	public void InitAchievement()
	{
		gamesClient.loadAchievements(this, false);
	}

	@Override
	public void onAchievementsLoaded(int statusCode, AchievementBuffer buffer) {
		if (statusCode != GamesClient.STATUS_OK)
		{
			achieveInitFinished = true;
			achieveInitSuccess = false;
			return;
		}
		// The flags are set only after the list is filled, and FillAchievement runs last.
		// Progress is in percent of the total 100, as the engine reports it.
		acList = new ArrayList<Achievement>();
		for (int i = 0; i < buffer.getCount(); i++)
		{
			com.google.android.gms.games.achievement.Achievement achi = buffer.get(i);
			boolean unlocked = achi.getState() == com.google.android.gms.games.achievement.Achievement.STATE_UNLOCKED;
			acList.add(new Achievement(GetAchievementName(achi.getAchievementId()), unlocked ? 100 : 0, 100));
		}
		acNum = acList.size();
		achieveInitFinished = true;
		achieveInitSuccess = true;
		AndroidUtility.FillAchievement();
	}

	@Override
	public void UnlockAchievement(String id, float percent) {
		String playId = GetPlayId("achievement", id);
		// play games achievements have no partial progress to report, so only a finished one
		// is unlocked
		if (gamesClient.isConnected() && playId != null && percent >= 100)
		{
			gamesClient.unlockAchievement(playId);
		}
	}

	@Override
	public List<Achievement> GetAchievementList() {
		return acList;
	}

	@Override
	public int GetAchievementNum() {
		return acNum;
	}

	@Override
	public boolean IsAchievementInitFinished() {
		return achieveInitFinished;
	}

	@Override
	public boolean IsAchievementInitSuccess() {
		return achieveInitSuccess;
	}

	@Override
	public void ReportLeaderboardScore(String localboardName, int score) {
		// the boards with a leaderboard_ string are those AmazonService.GetTypeByLeaderboradName knows
		String playId = GetPlayId("leaderboard", localboardName);
		if (gamesClient.isConnected() && playId != null)
		{
			gamesClient.submitScore(playId, score);
		}
	}

	@Override
	public void ShowServiceUI(final int type) {
		if (!gamesClient.isConnected())
		{
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (type == PLATFORM_UI_ACHIEVEMENT || type == PLATFORM_UI_LEADERBOARD)
				{
					ShowScreen(type);
					return;
				}
				// the selector and the overlay let the player choose either screen
				final Dialog chooser = new Dialog(activity);
				chooser.setContentView(R.layout.google_play_chooser);
				View.OnClickListener listener = new View.OnClickListener() {
					public void onClick(View v) {
						chooser.dismiss();
						ShowScreen(v.getId() == R.id.achievement_button ? PLATFORM_UI_ACHIEVEMENT : PLATFORM_UI_LEADERBOARD);
					}
				};
				chooser.findViewById(R.id.achievement_button).setOnClickListener(listener);
				chooser.findViewById(R.id.leaderboad_button).setOnClickListener(listener);
				chooser.show();
			}
		});
	}

	private void ShowScreen(int type)
	{
		activity.startActivityForResult(type == PLATFORM_UI_ACHIEVEMENT ? gamesClient.getAchievementsIntent()
				: gamesClient.getAllLeaderboardsIntent(), RC_UNUSED);
	}

	@Override
	public void SaveCloudData(String dataName, byte[] data, int size) {
		if (appStateClient.isConnected())
		{
			byte[] saved = Arrays.copyOf(data, size);
			cloudData.put(dataName, saved);
			appStateClient.updateState(dataName, saved);
		}
	}

	@Override
	public byte[] GetCloudData(String dataName) {
		// null when signed out or the name was never saved
		return appStateClient.isConnected() ? cloudData.get(dataName) : null;
	}

	@Override
	public void clearCloudData(String dataName) {
		SaveCloudData(dataName, new byte[0], 0);
	}

	@Override
	public void ResovleConflictOfCloudData(String dataName) {
		// As on Amazon, the cloud value wins: it is loaded over the local one.
		if (appStateClient.isConnected())
		{
			appStateClient.loadState(this, dataName);
		}
	}

	@Override
	public void SynchronizeCloudData() {
		if (appStateClient.isConnected())
		{
			appStateClient.listStates(this);
		}
	}

	@Override
	public void onStateLoaded(int statusCode, String stateKey, byte[] localData) {
		if (statusCode == AppStateClient.STATUS_OK)
		{
			cloudData.put(stateKey, localData);
		}
	}
}
