/*
 * Plays several music tracks at once, each a MediaPlayer held in a map under an integer handle
 * that playMusic returns at once. The entry is stored before a worker thread opens the asset,
 * prepares and starts the player and marks it initialized, so pause, resume and volume calls act
 * only on initialized entries. Completion, error, stop and end remove entries under the instance
 * lock and release their players on separate threads. Callers use the instance() singleton, and
 * the worker thread also locks on it.
 */
package com.obtelin.nba;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = MusicPlayer.class.getSimpleName();
	private static MusicPlayer mInstance = null;
	private final HashMap<Integer, Player> mediaplayers = new HashMap<Integer, Player>();
	/**
	 * Handle counter shared by all instances; it is pre-incremented, so the first handle is 1.
	 */
	private static int index = 0;
	
	class Player {
		public MediaPlayer mediaPlayer = null;
		/**
		 * Set only after prepare and start succeed in playMusic's worker thread.
		 */
		public boolean initialized = false;
	}
	
	public static MusicPlayer instance(){
		if(mInstance == null){
			mInstance = new MusicPlayer();
		}
		return mInstance; 
	}
	
	public MusicPlayer() {
		initData();
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// Looping tracks are left in place. For other tracks, the entry whose player matches is
		// removed, then stop and release run off the callback thread.
		if(mediaplayer.isLooping() == false) {
			synchronized(this){
				Iterator<Integer> keys = mediaplayers.keySet().iterator();
				while (keys.hasNext()) {
					Integer index = keys.next();
					Player player = mediaplayers.get(index);
					if(player.mediaPlayer == mediaplayer){
						mediaplayers.remove(index);
						break;
					}
				}
			}
			final MediaPlayer toRelease = mediaplayer;
			new Thread(new Runnable(){
				@Override
				public void run() {
					toRelease.stop();
					toRelease.release();
				}}).start();
		}
	}

	@Override
	public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
		synchronized(this){
			Iterator<Integer> keys = mediaplayers.keySet().iterator();
			while (keys.hasNext()) {
				Integer index = keys.next();
				Player player = mediaplayers.get(index);
				if(player.mediaPlayer == mediaplayer){
					mediaplayers.remove(index);
					break;
				}
			}
		}
		final MediaPlayer player = mediaplayer;
		new Thread(new Runnable(){
			@Override
			public void run() {
				player.release();
			}}).start();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for it.
		return true;
	}
	
	public int playMusic(final String pPath, final boolean isLoop, float volume) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		// Gain is scaled by 1.5 and capped at 1: 0.4 gives 0.6, and 0.8 gives 1.0.
		final float adjustVolume = volume * 1.5f > 1f ? 1f : volume * 1.5f;
		Player player = new Player();
		player.mediaPlayer = mediaPlayer;
		final Integer index = ++this.index;
		synchronized(this) {
			mediaplayers.put(index, player);
		}
		int ret = this.index;
		
		Thread createThead = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
				    boolean isKindle = Build.MANUFACTURER.equals("Amazon");
				    AssetFileDescriptor assetFileDescritor;
				    // Amazon devices read the track from the APK assets; other devices open it
				    // through ZipFileDescriptor.
				    if(isKindle)
				        assetFileDescritor = SoundPlayer.getAssetsContent().getAssets().openFd(pPath);
				    else
				        assetFileDescritor = ZipFileDescriptor.getFileDescriptor(pPath);
				    
					boolean found = false;
					synchronized (mInstance) {
						// If stopMusic or end removed the handle before the asset was opened, the
						// player is left unprepared.
						if (mInstance.mediaplayers.get(index) != null) {
							found = true;
						}
						if (found) {
							mediaPlayer
									.setDataSource(
											assetFileDescritor
													.getFileDescriptor(),
											assetFileDescritor
													.getStartOffset(),
											assetFileDescritor
													.getLength());
							mediaPlayer.prepare();
							mediaPlayer.setVolume(adjustVolume,
									adjustVolume);
							mediaPlayer.setLooping(isLoop);
							mediaPlayer.setOnCompletionListener(instance());
							mediaPlayer.setOnErrorListener(instance());
							mediaPlayer.start();
							mInstance.mediaplayers.get(index).initialized = true;
						}
					}
				} catch (Exception e) {
					// Any failure releases the player and drops the handle, so isMusicPlaying then
					// reports false.
					mediaPlayer.release();
					synchronized (mInstance) {
						mInstance.mediaplayers.remove(index);
					}
				}
			}

		});
		
		createThead.start();
		
		return ret;
	}

	public void stopMusic(int index) {
		// Unknown handles are ignored; the entry leaves the map before its player is released on a
		// new thread.
		final Player player = mediaplayers.get(index);
		if (player != null) {
			MediaPlayer mediaPlayer = player.mediaPlayer;
			if (mediaPlayer != null) {
				synchronized(this){
					mediaplayers.remove(index);
				}
				final MediaPlayer toRelease = mediaPlayer;
				new Thread(new Runnable(){

					@Override
					public void run() {
						toRelease.release();
					}}).start();
			}
		}
	}

	public void pauseMusic(int index) {
		final Player player = mediaplayers.get(index);
		if (player != null) {
			MediaPlayer mediaPlayer = player.mediaPlayer;
			if (mediaPlayer != null) {
				// Pauses only if the track is playing and fully set up; the pause itself runs on a
				// new thread.
				if (mediaPlayer.isPlaying() && player.initialized) {
					final MediaPlayer toPause = mediaPlayer;
					new Thread(new Runnable(){

						@Override
						public void run() {
							toPause.pause();	
						}}).start();
				}
			}
		}
	}

	public void resumeMusic(int index) {

		final Player player = mediaplayers.get(index);
		if (player != null) {
			MediaPlayer mediaPlayer = player.mediaPlayer;
			if (mediaPlayer != null) {
				if (!mediaPlayer.isPlaying() && player.initialized) {
					final MediaPlayer toStart = mediaPlayer;
					new Thread(new Runnable(){

						@Override
						public void run() {
							try {
							toStart.start();
							}
							catch(Exception e) {}
						}
					}).start();
				}
			}
		}
	}
	
	public boolean isMusicPlaying(int index){
		boolean ret = false;

		final Player player = mediaplayers.get(index);
		// True whenever the handle is still in the map, which includes before preparation finishes
		// and while the track is paused.
		if (player != null) {
			ret = true;
		}
		
		return ret;
	}

	public synchronized void end() {
		if (!mediaplayers.isEmpty()) {
			Set<Map.Entry<Integer, Player>> set = mediaplayers.entrySet();
			Iterator<Map.Entry<Integer, Player>> iter = set.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Player> entry = iter
						.next();
				final MediaPlayer player = entry.getValue().mediaPlayer;
				new Thread(new Runnable(){
					@Override
					public void run() {
						player.release();
					}}).start();
			}
		}
		// Afterwards every earlier handle is unknown, and the other methods ignore it.
		mediaplayers.clear();
	}
	
	public void setMusicVolume(int index, float pVolume){
		// Example: 0.5 becomes 0.75, 0.9 is capped at 1, and negative input becomes 0.
		pVolume = pVolume * 1.5f;
		if (pVolume < 0f) {
			pVolume = 0f;
		}
	
		if (pVolume > 1f) {
			pVolume = 1f;
		}
		
		final Player player = mediaplayers.get(index);
		if (player != null && player.mediaPlayer != null && player.initialized) {
			final float volume = pVolume;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
					player.mediaPlayer.setVolume(volume, volume);
					}catch(Exception e){}
				}
			}).start();
		}
}

	private void initData() {

	}

}
