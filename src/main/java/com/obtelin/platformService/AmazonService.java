/*
 * Adapts the Amazon GameCircle client to the IPlatformService interface for achievements,
 * leaderboards and Whispersync cloud saves. Nothing happens until ToggleSerivceOn sets the on flag
 * and runs onResume, which initializes the client with the activity given to setActivity. The
 * ready callback then stores the sub-clients, starts the async achievement fetch, forwards
 * Whispersync events to native methods and starts a sync. Later operations check their sub-client,
 * and most also check the on flag; if a check fails they do nothing. Leaderboard reports use two
 * async steps: they read the player's current score before submitting, through static per-board
 * slots shared with the callbacks.
 */
package com.obtelin.platformService;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.whispersync.GameDataMap;
import com.amazon.ags.api.whispersync.WhispersyncClient;
import com.amazon.ags.api.whispersync.WhispersyncEventListener;
import com.amazon.ags.api.whispersync.model.SyncableDeveloperString;
import com.amazon.ags.constants.LeaderboardFilter;
import com.google.android.vending.licensing.util.Base64;
import com.google.android.vending.licensing.util.Base64DecoderException;
import com.obtelin.nba.AndroidUtility;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * handler amazon platform specific service like game circle,leaderboard,achievement and whispersync cloud service
 */
public class AmazonService implements PlatformService.IPlatformService {
	
	/**
	 * Ordinals 0 to 7 index the static score and name slots; TYPE_LEADERBOARD_NONE is never
	 * returned by the name lookup and has no slot.
	 */
	enum LeaderboardType
	{
		TYPE_LEADERBOARD_WINS,
		TYPE_LEADERBOARD_GAMES,
		TYPE_LEADERBOARD_SCORED,
		TYPE_LEADERBOARD_CHAMPION,
		TYPE_LEADERBOARD_ONLINE_WINS,
		TYPE_LEADERBOARD_ONLINE_GAMES,
		TYPE_LEADERBOARD_ONLINE_SCORED,
		TYPE_LEADERBOARD_ONLINE_DIFF,
		TYPE_LEADERBOARD_NONE};
	/*
	 * the *Container arrays are static and indexed by leaderboard type so the
	 * async score callbacks can still reach the reported name and score
	 * after the reporting call has returned.
	 */
	public static int[]	leaderboardScoreContainer;
	/**
	 * Holds each slot's board name, so the score callback, which gets only the index back, can
	 * choose which rule to apply and where to submit.
	 */
	public static String[]	leaderboardNameContainer;
	
    /**
     * translate the string leaderboard name to its type index, which is also
     * passed as user data to the async score request
     * 
     * @param name : the name of defined a leaderboard in amazon record
     * @return : the index of the leaderboard type,-1 for error
     */
    public static int GetTypeByLeaderboradName (String name){
    	// A chain of exact, case-sensitive matches; for example the online games name yields
    	// ordinal 5. A null name throws NullPointerException from equals.
    	return  name.equals("nba2k14win")                      ?LeaderboardType.TYPE_LEADERBOARD_WINS.ordinal()  	      //0
	    	  :name.equals("nba2k14games")					   ?LeaderboardType.TYPE_LEADERBOARD_GAMES.ordinal()	      //1
	    	  :name.equals("nba2k14highscore")                 ?LeaderboardType.TYPE_LEADERBOARD_SCORED.ordinal()        //2
	    	  :name.equals("nba2k14champion")				   ?LeaderboardType.TYPE_LEADERBOARD_CHAMPION.ordinal()      //3   
	    	  :name.equals("nba2k14online_win")                ?LeaderboardType.TYPE_LEADERBOARD_ONLINE_WINS.ordinal()   //4
	    	  :name.equals("nba2k14online_games")              ?LeaderboardType.TYPE_LEADERBOARD_ONLINE_GAMES.ordinal()  //5
	    	  :name.equals("nba2k14online_highscore")          ?LeaderboardType.TYPE_LEADERBOARD_ONLINE_SCORED.ordinal() //6
	    	  :name.equals("nba2k14maxdiff")                      ?LeaderboardType.TYPE_LEADERBOARD_ONLINE_DIFF.ordinal()   //7
    		  :-1;
    }
		
    
    static private AmazonService sInstance = null;

	/**
	 * The first call runs the private constructor, so the static slot arrays are allocated only
	 * once.
	 */
	static public AmazonService getInstace()
	{
		if (sInstance == null)
		{
			sInstance = new AmazonService();
		}
		
		return sInstance;
	}
	
	private Activity activity;
	
	private AmazonGamesClient agsClient = null;
    private AmazonGamesCallback agsCallback = null;
    /**
     * Set only by ToggleSerivceOn and cleared when initialization throws; most operations return
     * early while it is false.
     */
    private boolean isServiceOn = false;
    private WhispersyncClient whisClient = null;
    private AchievementsClient acClient = null;
    private GameDataMap	gameDataMap = null;
    private LeaderboardsClient ldClient = null;
    
    /**
     * Written by the achievement callback: acList stays null and acNum stays 0 until a successful
     * fetch, and the finished flag becomes true on both success and failure.
     */
    private List<Achievement> acList = null;
    private int acNum = 0 ;
    private boolean achieveInitFinished = false;
    private boolean achieveInitSuccess = false;
    
    private AmazonService ()
    {
    	// One slot per leaderboard type before TYPE_LEADERBOARD_NONE, matching ordinals 0 to 7.
    	leaderboardScoreContainer = new int[8];//8 leader board
    	leaderboardNameContainer = new String[8];
    }

	@Override
	public void ToggleSerivceOn() {
		// Only the first call starts the service; repeated calls do nothing while the flag is
		// already set.
		if (!isServiceOn)
		{
			isServiceOn = true;		
			this.onResume();
		}
	}

	@Override
	public void UnlockAchievement(String id,float percent) {
		if (isServiceOn && acClient != null)
		{
			AGResponseHandle<UpdateProgressResponse> handle;
			// The percent is passed straight to the GameCircle update request; completion is
			// asynchronous and this method returns at once.
			handle = acClient.updateProgress(id, percent);
	        handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
	            @Override
	            public void onComplete(UpdateProgressResponse result) {
	                if (result.isError()) {
	                } 
	            }
	        });
		}
	}
	
	@Override
	/**
	 * return the achievemt from service,only can be called after achievement init finished
	 * , and over call will return null pointer
	 */
	public List<Achievement> GetAchievementList()
	{
		return acList;
	}
	
	@Override
	public void ReportLeaderboardScore(String localboardName,int Score) {
		RetrieveAndReportLeaderboardScore(localboardName,Score);

	}
	
	@Override
	/**
	 * return the number of achievemnt, only can be called after achievement init finished
	 * , and over call will return zero
	 */
	public int GetAchievementNum()
	{
		return acNum;
	}
	
	@Override
	public boolean IsAchievementInitFinished()
	{
		return achieveInitFinished;
	}
	
	@Override
	public boolean IsAchievementInitSuccess()
	{
		return achieveInitSuccess;
	}
	

	@Override
	public void setActivity(Activity _activity) {
		this.activity = _activity;
	}
	
	@Override
	public void onResume() {
	
		// Lifecycle resumes before ToggleSerivceOn are ignored, so the client is not initialized
		// until the service is switched on.
		if (!isServiceOn)
		{
			return;
		}

		try {
	        // Runs asynchronously once GameCircle is ready or unavailable; until onServiceReady
	        // fires, every sub-client stays null and the guarded operations do nothing.
	        agsCallback = new AmazonGamesCallback() {
	
	        	
	 
	            @Override
	            public void onServiceNotReady(AmazonGamesStatus arg0) {
	                Log.e("NBA_AMAZON", "unable to use service:" + arg0.toString());
	            }
	 
	            @Override
	            public void onServiceReady(AmazonGamesClient arg0) {
	            	Log.v("NBA_AMAZON", "ready to use service");
	            	AmazonService.this.agsClient = arg0;
	            	
	            	// The Whispersync data map and the achievements client must be stored before
	            	// InitAchievement runs, because it and the cloud-data methods read them.
	            	AmazonService.this.whisClient = AmazonGamesClient.getWhispersyncClient();
	            	AmazonService.this.gameDataMap = AmazonService.this.whisClient.getGameData();
	            	AmazonService.this.acClient = AmazonService.this.agsClient.getAchievementsClient();
	            	AmazonService.this.ldClient = AmazonService.this.agsClient.getLeaderboardsClient();
	            	AmazonService.this.InitAchievement();

	            	// Each Whispersync event is logged and passed on to the matching native
	            	// method.
	            	AmazonService.this.whisClient.setWhispersyncEventListener(new WhispersyncEventListener() {						
						@Override
						public void onNewCloudData() {
							Log.i("NBA_AMAZON", "amazon whisper client on new cloud data");
							AmazonService.onWhisperSyncNewClientData();
						}
						
						@Override
						public void onDataUploadedToCloud() {
							Log.i("NBA_AMAZON", "amazon whispr client on data uploaded to cloud");
							AmazonService.onWhisperSyncDataUploadedToCloud();
						}
						
						@Override
						public void onFirstSynchronize() {
							Log.i("NBA_AMAZON", "amazon whisper client on firsy synchronize");
							AmazonService.onWhisperSyncFirstSynchronize();
						}
						
						@Override
						public void onThrottled() {
							Log.i("NBA_AMAZON", "amazon whisper client on throttled");
							AmazonService.onWhisperSyncThrottled();
						}
						
						@Override
						public void onDiskWriteComplete() {
							Log.i("NBA_AMAZON", "amazon whisper client on disk write complete");
							AmazonService.onWhisperSyncDiskWriteComplete();
						}
					});
	            	// Starts a sync right after the listener is attached, so the sync's events
	            	// reach native code.
	            	AmazonService.this.whisClient.synchronize();
	            }
	 
	        };
	        EnumSet<AmazonGamesFeature> myGameFeatures = EnumSet.of( 
	        		AmazonGamesFeature.Achievements, 
	        		AmazonGamesFeature.Leaderboards, 
	        		AmazonGamesFeature.Whispersync
	        		);			
			// Requests the three features this class uses; it passes the activity from
			// setActivity, so that must be set first.
			AmazonGamesClient.initialize(activity, agsCallback, myGameFeatures);
		}
		catch(Exception e)
		{
			// On any exception the service is switched off, so later guarded calls return at once
			// until ToggleSerivceOn is called again.
			isServiceOn = false;
			agsClient = null;
			agsCallback = null;
			Log.e("NBA_AMAZON", "Ubable to use gamecricle");
		}
	    return;
	}

	@Override
	public void onPause() {
		// Releases the client only if one was obtained; the sub-client fields keep their
		// references, and the next onResume initializes again and replaces them once ready.
		if (agsClient != null)
		{
	        AmazonGamesClient.release();
	        agsClient = null;
	        agsCallback = null;
		}
		return;
	}

	@Override
	public void onDestroy() {
		// Shuts the client down unconditionally, even when the service was never switched on.
		AmazonGamesClient.shutdown();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	public void ShowGameCircleOverlay()
	{
		if (agsClient != null)
		{
			  // Opens the GameCircle overlay; this checks only agsClient, not the on flag, and the
			  // completion callback only logs.
			  AGResponseHandle<RequestResponse> handler = agsClient.showGameCircle(new Object());
			  handler.setCallback(new AGResponseCallback<RequestResponse>() {
	            @Override
	            public void onComplete(RequestResponse result) {
	                Log.v("NBA_AMAZON", "game circle overlay completed");
	            }
			  });
		}
	}


	@Override
	public void onStart() {		
		
	}

	@Override
	public void onStop() {
		
	}

	@Override
	public void ShowServiceUI(int type) {
		// every UI type opens the GameCircle overlay
		ShowGameCircleOverlay();
	}
	
	@Override
	public void SaveCloudData(String dataName,byte[] data, int size) {
		if (isServiceOn && whisClient != null)
		{
		    // Each save is a named developer string in the Whispersync game data map, holding the
		    // whole byte array as Base64 text.
		    SyncableDeveloperString devStr = gameDataMap.getDeveloperString(dataName);
		    if (devStr != null)
		    {
		    	String encoded = Base64.encode(data);
		    	Log.i("NBA_AMAZON", encoded);
		    	devStr.setValue(encoded);
		    }
		}
	
	}

	@Override
	public byte[] GetCloudData(String dataName) {  
		// Stays null when the service is off, the map has no such string, or the stored text fails
		// to decode; callers must handle null.
		byte[] raw = null;
		if (isServiceOn && whisClient != null)
		{
		    SyncableDeveloperString devStr = gameDataMap.getDeveloperString(dataName);
		    if (devStr != null)
		    {
					try {
						String toDecoded = devStr.getValue();
				    	Log.i("NBA_AMAZON", toDecoded);
						raw = Base64.decode(toDecoded);
					} catch (Base64DecoderException e) {
						e.printStackTrace();
					}
		    }
		}
		return raw;
	}
	
	@Override
	public void clearCloudData(String dataName)
	{
		if (isServiceOn && whisClient != null)
		{
		    SyncableDeveloperString devStr = gameDataMap.getDeveloperString(dataName);
		    if (devStr != null)
		    {
		    	// Overwrites the stored value rather than removing the entry.
		    	devStr.setValue("");
		    }
		}
	}
	
	@Override
	public void ResovleConflictOfCloudData(String dataName) {
		
		if (isServiceOn && whisClient != null)
		{
		    SyncableDeveloperString devStr = gameDataMap.getDeveloperString(dataName);
		    if (devStr != null)
		    {
			    // When local and cloud values conflict, the cloud value wins: it replaces the
			    // local one before the conflict is marked resolved. Without a conflict nothing
			    // changes.
			    if (devStr.inConflict())
			    {
			    	devStr.setValue(devStr.getCloudValue());	    	
			    	devStr.markAsResolved();
			    }
		    }
		}
	}

	@Override
	public void SynchronizeCloudData() {
		if (isServiceOn && whisClient != null)
		{
			// Results are reported through the listener registered in onResume.
			whisClient.synchronize();
		}		
	}
	

	//whispersync events reported to native code
	static public native void onWhisperSyncNewClientData();
	static public native void onWhisperSyncDataUploadedToCloud();	
	static public native void onWhisperSyncFirstSynchronize();
	static public native void onWhisperSyncThrottled();
	static public native void onWhisperSyncDiskWriteComplete();
	
    public void InitAchievement ()
    {
        // Both early exits mark init as finished but failed, so code polling
        // IsAchievementInitFinished does not wait forever when the service is off or not ready.
        if (!isServiceOn)
        {
            achieveInitSuccess = false;
            achieveInitFinished = true;
            return;
        }
        if (acClient == null)
        {
            achieveInitSuccess = false;
            achieveInitFinished = true;
            return;
        }
        final AGResponseHandle<GetAchievementsResponse> handle = acClient.getAchievements();
        handle.setCallback(new AGResponseCallback<GetAchievementsResponse>() {
            @Override
            public void onComplete(GetAchievementsResponse result) {
                // On error acList keeps its earlier value (null on the first run) and acNum is
                // unchanged.
                if (result.isError()) {
                    achieveInitFinished = true;
                    achieveInitSuccess = false;                	
                }
                else
                {
                    // A fresh list replaces any earlier one; entries use the two-argument
                    // constructor, so their totals are 0.
                    acList = new ArrayList<Achievement>();
                    for (com.amazon.ags.api.achievements.Achievement achi : result.getAchievementsList())
                    {
                        acList.add(new Achievement(achi.getId(),achi.getProgress()));
                    }
                    // Taken from the response's visible-achievement count, not from the size of
                    // the list built above.
                    acNum = result.getNumVisibleAchievements();
                    achieveInitFinished = true;
                    achieveInitSuccess = true;
                    // Called after both flags are set, so IsAchievementInitSuccess already returns
                    // true if it is queried from there.
                    AndroidUtility.FillAchievement();
                }
            }
        });
    }    	
	
	/**
	 * Retrieve the local player's score on the given leaderboard and submit
	 * the reported score combined with it.
	 */
	
    public void RetrieveAndReportLeaderboardScore(String LeaderboardName,int score)
    {
		// Does nothing when the service is off or the leaderboards client is not ready, and also
		// for names the lookup does not know.
		if (isServiceOn && ldClient != null)
		{
			//register reported score and leaderboard to global container 
			int tmpType = GetTypeByLeaderboradName(LeaderboardName);
			if (tmpType < 0)
			{
				return;
			}
			// The slot is written before the request and read when the callback completes, so a
			// second report for the same board in between replaces the score the first callback
			// uses.
			leaderboardScoreContainer[tmpType] = score;
			leaderboardNameContainer[tmpType] = LeaderboardName;

	        AGResponseHandle<GetPlayerScoreResponse> scoreHandle;
	        // The type index goes along as user data so the callback can find its slot; the
	        // request reads the player's global all-time score.
	        scoreHandle = ldClient.getLocalPlayerScore(LeaderboardName, LeaderboardFilter.GLOBAL_ALL_TIME,tmpType);
	        scoreHandle.setCallback(new AGResponseCallback<GetPlayerScoreResponse> () {
	            @Override
	            public void onComplete(GetPlayerScoreResponse result) {
	                if (result.isError()) {
	                    // When the current score can't be read, nothing is submitted.
	                    return;
	                }
	                //check whether the leaderboard is oder type 
	                //if yes replace reported value with server value plus local
	               	//and only plus local increase if the reported score is the new high score
	                Object[] indexArr =  (Object[])result.getUserData();
	                // The user data comes back as an array whose first element is the index passed
	                // in, unboxed from Integer.
	                int index = (Integer)indexArr[0];
	                long total = leaderboardScoreContainer[index];
	               	// The three high-score boards submit only a new best: with a server score of
	               	// 80, a report of 75 stops here, while 90 is submitted as 90.
	               	if (leaderboardNameContainer[index].equals("nba2k14highscore")
	               	||	leaderboardNameContainer[index].equals("nba2k14maxdiff")
	               	||	leaderboardNameContainer[index].equals("nba2k14online_highscore")		               		
	               	)
	               	{
	               		//report new high score only when higher than server one
	               		if (result.getScoreValue() >= leaderboardScoreContainer[index])
	               		{//old one 
	               			return;
	               		}
	               	}
	               	else
	               	{//for the order score preiousScore = serverScore + reportScore
	               		//only increase what reported
	               		if (result.getScoreValue() > 0L)
	               		{
	               			// Other boards accumulate: with 12 on the server and a report of 3, 15
	               			// is submitted. A server score of 0 or less adds nothing, so the
	               			// report is submitted unchanged.
	               			total += result.getScoreValue() ;
	               		}
	               	}
	               	// The submitted value is the slot's score with the adjustment above; the slot
	               	// itself keeps the reported score.
	               	AGResponseHandle<SubmitScoreResponse> handle = ldClient.submitScore(leaderboardNameContainer[index],total);
	                handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
	                   @Override
	                   public void onComplete(SubmitScoreResponse result) {
	                       if (result.isError()) {
	                           // Submission errors are only logged.
	                           Log.d("LEAERBOARD", "======================nba2k14 upload leaer board error!============");
	                       }
	                   }
	               });     
	            }//end complete
	        });
		}
    }	


	
}
