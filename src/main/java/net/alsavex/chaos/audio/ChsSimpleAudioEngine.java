/*
 * Singleton for game audio: a SoundPool plays short effects cached by file name, and one looping
 * MediaPlayer plays background music from a resource id. Effects must be loaded with loadSe before
 * playEffect. onPause records the music position and releases the player; onResume rebuilds it and
 * continues from that position. purge frees both players and drops the instance, so the next
 * getInstance starts fresh.
 */
package net.alsavex.chaos.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.HashMap;

import net.alsavex.chaos.ChsGame;
import net.alsavex.chaos.ChsResourceManager;

public final class ChsSimpleAudioEngine {
	private int bgmId;
	private MediaPlayer mediaPlayer;
	private int bgmPos = 0;
	public boolean isBGMEnable = true;//we can enable or disable the BGM
	public boolean isSEEnable = true;//we can enable or disable the SE
	/**
	 * At most two effects play at the same time.
	 */
	private SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
	private HashMap<String, Integer> soundList = new HashMap<String, Integer>();
	private static ChsSimpleAudioEngine instance = null;

	public static final ChsSimpleAudioEngine getInstance() {
		// Sets the music stream to half its maximum volume on every call, not only when the
		// instance is first created.
		AudioManager mgr = (AudioManager) ChsGame.activeGame.activity
				.getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC,
				mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
		if (instance == null) {
			instance = new ChsSimpleAudioEngine();
		}
		return instance;
	}

	public static final void purge() {
		instance.soundPool.release();
		if (instance.mediaPlayer != null) {
			instance.mediaPlayer.release();
		}
		instance.soundList.clear();
		instance.soundList = null;
		instance = null;
	}

	public void loadSe(String fileName) {
		// Each file is loaded once, and repeated calls keep the cached sound id.
		if (!soundList.containsKey(fileName)) {
			int soundId = soundPool.load(ChsResourceManager.getInstance().open(
					fileName), 1);
			soundList.put(fileName, new Integer(soundId));
		}
	}

	public void loadBgm(int resourceId) {
		bgmId = resourceId;
		reload();
	}

	private void reload() {
		// A bgmId of 0 means there is no background music, and mediaPlayer stays null. A player
		// made before is released first.
		if (bgmId != 0) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(ChsGame.activeGame.activity,
					this.bgmId);
			mediaPlayer.setLooping(true);
		}
	}

	public void playEffect(String fileName) {
		if (isSEEnable) {
			AudioManager mgr = (AudioManager) ChsGame.activeGame.activity
					.getSystemService(Context.AUDIO_SERVICE);
			// The current music-stream volume is passed as both the left and right volume.
			int streamVolume = mgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			int id = soundList.get(fileName).intValue();
			soundPool.play(id, streamVolume, streamVolume, 1, 0, 1f);
		}

	}

	public void playBackgroundMusic() {
		if (isBGMEnable) {
			// bgmPos is zero except on the onResume path.
			mediaPlayer.seekTo(bgmPos);
			mediaPlayer.start();
		}
	}

	public void stopBackgroundMusic() {
		mediaPlayer.stop();
		try {
			// A stopped MediaPlayer must be prepared again before start, which lets
			// playBackgroundMusic restart it from the beginning.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.seekTo(0);
	}

	public void onPause() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				bgmPos = mediaPlayer.getCurrentPosition();// record the bgm
															// song position
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void onResume() {
		reload();
		if(bgmPos != 0)// bgm song was playing before the application paused
		{
			playBackgroundMusic();
			// Cleared so that later calls to playBackgroundMusic start the track from the
			// beginning.
			bgmPos = 0;
		}
	}

}
