/*
 * Plays sound effects through one SoundPool, keyed by asset path. preloadEffect loads a path once
 * and caches its sound ID. playEffect loads the path on demand, starts a stream and records the
 * stream ID under the path, so unloadEffect and stopAllEffects can stop the streams started for
 * it. Sound data comes from the app assets or from ZipFileDescriptor, which must already be
 * initialised.
 */
package com.obtelin.nba;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SoundPlayer {
	private static final String TAG = "SoundPlayer";

	// All definition about sound.
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 15;

	private static final float SOUND_RATE = 1.0f;
	private static final int SOUND_PRIORITY = 1;
	private static final int SOUND_QUALITY = 0;

	private static final int INVALID_SOUND_ID = -1;
	private static final int INVALID_STREAM_ID = -1;

	// Member variables
	private final Context mContext;

	private SoundPool mSoundPool;

	// pathname audio stream
	private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Sound ID per path; playEffect treats any present entry as already loaded.
	 */
	private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();

	private static SoundPlayer mInstance = null;

	private static final boolean DEBUG_SOUND = false;

	public SoundPlayer(Context pContext) {
		mContext = pContext;

		initData();
	}

	// create the single instance of sound
	private static SoundPlayer instance(Context pContext) {
		if (mInstance == null) {
			mInstance = new SoundPlayer(pContext);
		}

		return mInstance;
	}

	public static Context getAssetsContent() {
		return mInstance.mContext;
	}

	private void initData() {
		// The pool allows up to 15 streams at once, on the music stream type.
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,
				AudioManager.STREAM_MUSIC, SOUND_QUALITY);
	}

	public int preloadEffect(String pPath) {
		Integer soundID = mPathSoundIDMap.get(pPath);
		// The result is cached whatever it is, including -1 from a failed load, so a path is
		// loaded at most once until unloadEffect or end clears it.
		if (soundID == null) {
			soundID = createSoundIDFromAsset(pPath);
			mPathSoundIDMap.put(pPath, soundID);
		}

		return soundID.intValue();
	}

	public void unloadEffect(String pPath) {
		// stop the relative streams
		ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
		if(streamIDs != null)
		{
			// Stops every stream that playEffect recorded for this path before the sound itself is
			// unloaded.
			for (Integer pStreamID : streamIDs) {
				mSoundPool.stop(pStreamID.intValue());
			}
		}

		mPathStreamIDsMap.remove(pPath);
		
		// unload the sound from SoundPool
		Integer soundID = mPathSoundIDMap.get(pPath);
		if (soundID != null)
			mSoundPool.unload(soundID.intValue());

		mPathSoundIDMap.remove(pPath);
	}

	public int playEffect(String pPath, boolean pLoop, float volume) {
		int streamID = INVALID_STREAM_ID;

		Integer soundID = mPathSoundIDMap.get(pPath);
		if (soundID != null) {
			// A loop count of -1 repeats until stopped and 0 plays once; the same volume goes to
			// left and right.
			streamID = mSoundPool.play(soundID.intValue(), volume, volume,
					SOUND_PRIORITY, pLoop ? -1 : 0, SOUND_RATE);

			ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
			if (streamIDs == null) {
				streamIDs = new ArrayList<Integer>();
				mPathStreamIDsMap.put(pPath, streamIDs);
			}

			// IDs stay in the list, even for streams that have finished, until stopEffect,
			// unloadEffect or stopAllEffects removes them.
			streamIDs.add(Integer.valueOf(streamID));
		} else {
			// On a miss the path is loaded first. If that gives a real ID, the recursive call
			// finds it in the map and takes the play branch, so the recursion is one level deep.
			soundID = preloadEffect(pPath);
			if (soundID.intValue() == INVALID_SOUND_ID) {
				streamID = INVALID_SOUND_ID;
			} else {
				streamID = playEffect(pPath, pLoop, volume);
			}
		}

		return streamID;
	}

	// stop Sound
	public void stopEffect(int pStreamID) {
		mSoundPool.stop(pStreamID);

		// Only the first path whose list holds the ID is updated. indexOf turns the ID into a
		// position, so remove drops that element instead of treating the int ID as an index.
		for (String pPath : mPathStreamIDsMap.keySet()) {
			if (mPathStreamIDsMap.get(pPath).contains(pStreamID)) {
				mPathStreamIDsMap.get(pPath).remove(
						mPathStreamIDsMap.get(pPath).indexOf(pStreamID));
				break;
			}
		}

	}

	// pause one Sound
	public void pauseEffect(int pStreamID) {
		mSoundPool.pause(pStreamID);
	}

	// resume one Sound
	public void resumeEffect(int pStreamID) {
		mSoundPool.resume(pStreamID);
	}

	// pause all Sound
	public void pauseAllEffects() {
		mSoundPool.autoPause();
	}

	// resume all Sound
	public void resumeAllEffects() {
		mSoundPool.autoResume();
	}

	// stop all Sound
	public void stopAllEffects() {
		if (!mPathStreamIDsMap.isEmpty()) {
			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = mPathStreamIDsMap.entrySet().iterator();
			
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<Integer>> entry = iter.next();

				for (Integer pStreamID : entry.getValue()) {
					mSoundPool.stop(pStreamID.intValue());
				}
			}
		}

		mPathStreamIDsMap.clear();
	}

	// set the volume of one stream, clamped to [0, 1]
	public void setEffectsVolume(int effectID, float pVolume) {
		// For example, 1.4 becomes 1.0 and -0.2 becomes 0.0 before both channels are set.
		if (pVolume < 0.0f)
			pVolume = 0.0f;
		if (pVolume > 1.0f)
			pVolume = 1.0f;

		mSoundPool.setVolume(effectID, pVolume, pVolume);
	}

	// release the sound pool and clear all mappings
	public void end() {
		mSoundPool.release();

		mPathStreamIDsMap.clear();
		mPathSoundIDMap.clear();
	}

	public int createSoundIDFromAsset(String pPath) {
		int id = -1;
		// Any exception is swallowed and -1 is returned. This includes the null descriptor
		// returned when the zip was never initialised.
		try {
			AssetFileDescriptor assetFileDescriptor = null;
			
			// Devices with the matching manufacturer string read from the APK assets. All others
			// read from the zip opened by ZipFileDescriptor.init.
			if(Build.MANUFACTURER.equals("Amazon"))
			{
				assetFileDescriptor = mContext.getAssets().openFd(pPath);
			}
			else
			{
				assetFileDescriptor = ZipFileDescriptor.getFileDescriptor(pPath);
			}
			
			id = mSoundPool.load(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength(), 0);
			assetFileDescriptor.close();
		} catch (Exception e) {
		}

		return id;
	}
}
