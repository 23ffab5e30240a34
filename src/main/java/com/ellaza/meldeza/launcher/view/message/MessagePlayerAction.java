/*
 * Plays one audio file at a time through MediaPlayer on the music stream and reports start, end or
 * failure to the callback set last. Each play first stops and releases the previous player.
 */
package com.ellaza.meldeza.launcher.view.message;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ellaza.meldeza.launcher.LogManager;

import java.io.File;

/**
 * Plays the audio file of a voice message on the phone.
 */
public class MessagePlayerAction {
	private static final String TAG = "MessagePlayerAction";

	public interface PlayerStatusCallback {
		/** 1 started, 0 finished, -1 failed. */
		void onPlayerStatus(int status);
	}

	private MediaPlayer mPlayer;
	private PlayerStatusCallback mCallback;
	/**
	 * Remembered so that a volume set before play also applies to players created later.
	 */
	private float mLeftVolume = 1.0f;
	private float mRightVolume = 1.0f;

	/** The callback of the next playback; it replaces the previous one. */
	public void addPlayerStatusCallback(PlayerStatusCallback callback) {
		mCallback = callback;
	}

	public void play(File file) {
		stop();
		// The callback is captured now, so one set during playback only affects the next play.
		final PlayerStatusCallback callback = mCallback;
		MediaPlayer player = new MediaPlayer();
		// Stored before prepare, so stop and finish can tell whether this player is still the
		// current one.
		mPlayer = player;
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(file.getAbsolutePath());
			player.setVolume(mLeftVolume, mRightVolume);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish(mp);
					if (callback != null) {
						callback.onPlayerStatus(0);
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					LogManager.e(TAG, "play error what=" + what + " extra=" + extra);
					finish(mp);
					if (callback != null) {
						callback.onPlayerStatus(-1);
					}
					// Returning true marks the error handled, so MediaPlayer does not also call
					// onCompletion.
					return true;
				}
			});
			// prepare is synchronous, so start runs only on a ready file; a failure here goes to
			// the catch and reports -1.
			player.prepare();
			player.start();
			if (callback != null) {
				callback.onPlayerStatus(1);
			}
		} catch (Exception e) {
			LogManager.e(TAG, "play failed " + file, e);
			finish(player);
			if (callback != null) {
				callback.onPlayerStatus(-1);
			}
		}
	}

	public void setVolume(float left, float right) {
		mLeftVolume = left;
		mRightVolume = right;
		if (mPlayer != null) {
			mPlayer.setVolume(left, right);
		}
	}

	/** Stops without reporting a status. */
	public void stop() {
		if (mPlayer != null) {
			MediaPlayer player = mPlayer;
			mPlayer = null;
			try {
				player.stop();
			} catch (Exception ignored) {
			}
			player.release();
		}
	}

	private void finish(MediaPlayer player) {
		// Clears mPlayer only when it is still this player, so a late callback from an old player
		// leaves a newer one in place.
		if (mPlayer == player) {
			mPlayer = null;
		}
		player.release();
	}
}
