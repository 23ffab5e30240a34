/*
 * Plays the engine's voice output. playTTSText synthesizes text, plus any appended text, into PCM
 * and either hands it in chunks to a stream listener or writes it to an AudioTrack. playSound
 * plays a file with a MediaPlayer, and both block their caller until the sound ends;
 * playSoundInBackground starts a file and returns. Playing state is held in static fields shared
 * between the playing thread and the control calls. mLock guards the current AudioTrack and
 * MediaPlayer and is notified to wake a blocked player. Audio focus is requested before speaker
 * playback and given up after it.
 */
package com.ellaza.mapdal;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

/**
 * The engine's default voice player: speaks guidance text with the engine's synthesis (16 kHz
 * mono 16-bit PCM) on an AudioTrack and plays sound files with a MediaPlayer. Playing methods
 * are called on the engine's voice thread and block until the sound ends. With stream callback
 * on, the PCM goes to the stream listener instead of the speaker.
 */
final class TTSPlayer {
	private static final String TAG = "[TTSPlayer]";
	private static final int SAMPLE_RATE = 16000;
	/**
	 * Bytes per AudioTrack write or listener callback: 3200 bytes of 16-bit mono is 1600 samples,
	 * which is 100 ms at 16 kHz.
	 */
	private static final int CHUNK = 3200;

	private static AudioManager mAudioManager = null;
	private static int mStreamType = AudioManager.STREAM_MUSIC;
	private static int mFocusLossStrategy = TTSManager.FocusLossStrategy.stopVoice;
	private static boolean mRequestAudioFocus = true;
	private static int mDurationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK;
	/**
	 * True only after a granted request; requestFocus skips asking while it is true, and
	 * abandonFocus gives focus up only when it is true.
	 */
	private static boolean mHasFocus = false;
	private static float mLeftVolume = 1.0f;
	private static float mRightVolume = 1.0f;
	private static boolean mCallbackTTSStream = false;
	private static TTSManager.TTSStreamDataChangeListener mStreamListener = null;
	private static AudioManager.OnAudioFocusChangeListener mFocusListener = null;
	/**
	 * Collects text from appendContentToTTSText until the next playTTSText takes and clears it.
	 */
	private static final StringBuilder mAppendText = new StringBuilder();

	private static final Object mLock = new Object();
	/**
	 * True while playTTSText or playSound is running; isTTSPlayingCompeleted reports its inverse.
	 */
	private static volatile boolean mPlaying = false;
	/**
	 * Ends the chunk loops and the playSound wait; each new play call resets it.
	 */
	private static volatile boolean mForceStop = false;
	private static volatile boolean mPaused = false;
	/**
	 * When false, playPcm waits before writing its next chunk, until notifyAudioThread(true) or
	 * forceStop.
	 */
	private static volatile boolean mAudioThreadGo = true;
	private static AudioTrack mAudioTrack = null;
	private static MediaPlayer mMediaPlayer = null;
	/**
	 * Kept apart from mMediaPlayer, so pausePlay and resumePlay do not touch it, but forceStop
	 * releases it.
	 */
	private static MediaPlayer mBackgroundPlayer = null;

	private static final AudioManager.OnAudioFocusChangeListener mInternalFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// A full or transient loss clears mHasFocus and, depending on the strategy, either
			// stops the voice or lowers it to 30% of the set volume. A may-duck loss only lowers
			// the volume and keeps mHasFocus.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				mHasFocus = false;
				if (mFocusLossStrategy == TTSManager.FocusLossStrategy.stopVoice) {
					forceStop();
				} else {
					applyVolume(0.3f);
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
				applyVolume(0.3f);
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				mHasFocus = true;
				// Regaining focus restores the full set volume.
				applyVolume(1.0f);
			}
			// The application's listener is told about every change, after the internal handling.
			if (mFocusListener != null) {
				mFocusListener.onAudioFocusChange(focusChange);
			}
		}
	};

	private TTSPlayer() {
	}

	static void init(AudioManager audioManager, int streamType) {
		mAudioManager = audioManager;
		mStreamType = streamType;
	}

	static void cleanup() {
		forceStop();
		abandonAllAudioFocus();
		mAudioManager = null;
		mStreamListener = null;
		mFocusListener = null;
	}

	static void setStreamVolume(int volume) {
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(mStreamType, volume, 0);
		}
	}

	static int getStreamVolume() {
		return mAudioManager != null ? mAudioManager.getStreamVolume(mStreamType) : 0;
	}

	static void setFocusLossStrategy(int strategy) {
		mFocusLossStrategy = strategy;
	}

	static void setPlayerVolume(float left, float right) {
		mLeftVolume = left;
		mRightVolume = right;
		// The factor 1.0 also ends any lowering applied on a focus change.
		applyVolume(1.0f);
	}

	/** value[0] gets the left volume, value[1] the right one. */
	static void getPlayerVolume(float[] value) {
		value[0] = mLeftVolume;
		value[1] = mRightVolume;
	}

	static boolean isMediaPlaying() {
		return mAudioManager != null && mAudioManager.isMusicActive();
	}

	static void pausePlay() {
		synchronized (mLock) {
			mPaused = true;
			if (mAudioTrack != null) {
				mAudioTrack.pause();
			}
			// Only a playing MediaPlayer is paused.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}

	static void resumePlay() {
		synchronized (mLock) {
			mPaused = false;
			if (mAudioTrack != null) {
				mAudioTrack.play();
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.start();
			}
			// Wakes playPcm's wait loop and playSound's wait so they see the new state.
			mLock.notifyAll();
		}
	}

	/** Lets the voice thread go on (true) or makes it wait before its next chunk (false). */
	static void notifyAudioThread(boolean value) {
		synchronized (mLock) {
			mAudioThreadGo = value;
			mLock.notifyAll();
		}
	}

	static void setTTSStreamDataChangeListener(TTSManager.TTSStreamDataChangeListener listener) {
		mStreamListener = listener;
	}

	static void enableCallbackTTSStream(boolean enable) {
		mCallbackTTSStream = enable;
	}

	static boolean isCallbackTTSStreamEnabled() {
		return mCallbackTTSStream;
	}

	static void setOnAudioFocusChangeListener(AudioManager.OnAudioFocusChangeListener listener) {
		mFocusListener = listener;
	}

	static void enableRequestAudioFocus(boolean enable) {
		mRequestAudioFocus = enable;
	}

	static void setDurationHint(int durationHint) {
		mDurationHint = durationHint;
	}

	static void abandonAllAudioFocus() {
		if (mAudioManager != null) {
			// Only the internal listener is ever registered for focus, so abandoning it gives up
			// all focus this class holds.
			mAudioManager.abandonAudioFocus(mInternalFocusListener);
		}
		mHasFocus = false;
	}

	/** Text spoken right after the current text, in the same utterance. */
	static void appendContentToTTSText(String text) {
		synchronized (mAppendText) {
			mAppendText.append(text);
		}
	}

	static boolean isTTSPlayingCompeleted() {
		return !mPlaying;
	}

	/** @return a TTSManager.ErrorType value */
	static int playTTSText(String text) {
		String fullText;
		synchronized (mAppendText) {
			// The appended text is taken and cleared under its lock, so text appended during
			// synthesis goes with the next utterance.
			fullText = text + mAppendText;
			mAppendText.setLength(0);
		}
		byte[] pcm = nativeSynthesize(fullText);
		if (pcm == null) {
			Logger.e(TAG, "[playTTSText] synthesis failed: " + fullText);
			// On synthesis failure nothing plays and mPlaying is left unchanged.
			return TTSManager.ErrorType.initError;
		}
		mPlaying = true;
		// Resetting the flag means a forceStop issued before this call does not cut the utterance;
		// one issued during it ends the loops.
		mForceStop = false;
		try {
			// Stream mode needs both the flag and a listener, and it requests no audio focus;
			// otherwise the PCM goes to the speaker.
			if (mCallbackTTSStream && mStreamListener != null) {
				mStreamListener.onStart();
				for (int off = 0; off < pcm.length && !mForceStop; off += CHUNK) {
					// The last chunk carries the remainder; for example 7000 bytes are sent as
					// 3200, 3200 and 600.
					byte[] chunk = new byte[Math.min(CHUNK, pcm.length - off)];
					System.arraycopy(pcm, off, chunk, 0, chunk.length);
					mStreamListener.onNewData(chunk);
				}
				mStreamListener.onFinish();
			} else {
				requestFocus();
				playPcm(pcm);
				abandonFocus();
			}
		} finally {
			// mPlaying is cleared even when the listener or playback throws.
			mPlaying = false;
		}
		return TTSManager.ErrorType.none;
	}

	/** Plays a sound file and returns when it ends. */
	static void playSound(String filePath) {
		MediaPlayer player = new MediaPlayer();
		mPlaying = true;
		mForceStop = false;
		try {
			player.setAudioStreamType(mStreamType);
			player.setDataSource(filePath);
			// prepare loads the file synchronously and throws on a bad path; that is caught below
			// and logged.
			player.prepare();
			player.setVolume(mLeftVolume, mRightVolume);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					synchronized (mLock) {
						// Wakes the wait below at completion, instead of leaving it to the 100 ms
						// timeout.
						mLock.notifyAll();
					}
				}
			});
			requestFocus();
			synchronized (mLock) {
				mMediaPlayer = player;
				player.start();
				// Waits in 100 ms steps until the file ends or forceStop. A paused player reports
				// isPlaying false, so mPaused keeps the loop waiting through a pause.
				while (!mForceStop && (player.isPlaying() || mPaused)) {
					mLock.wait(100);
				}
				mMediaPlayer = null;
			}
			abandonFocus();
		} catch (Exception e) {
			Logger.e(TAG, "[playSound] " + filePath + ": " + e.getMessage());
		} finally {
			// The player is released in every case, including failures.
			player.release();
			mPlaying = false;
		}
	}

	/** Starts a sound file and returns at once; a TTSManager.ErrorType value. */
	static int playSoundInBackground(String filePath) {
		if (mBackgroundPlayer != null) {
			// Only one background sound plays at a time; a second call gets isPlaying until the
			// first completes or forceStop releases it.
			return TTSManager.ErrorType.isPlaying;
		}
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(mStreamType);
			player.setDataSource(filePath);
			player.prepare();
		} catch (Exception e) {
			player.release();
			Logger.e(TAG, "[playSoundInBackground] " + filePath + ": " + e.getMessage());
			return TTSManager.ErrorType.fileError;
		}
		player.setVolume(mLeftVolume, mRightVolume);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				// Clears the field only if it still refers to this player, so a newer background
				// sound is kept.
				if (mBackgroundPlayer == mp) {
					mBackgroundPlayer = null;
				}
			}
		});
		mBackgroundPlayer = player;
		player.start();
		return TTSManager.ErrorType.none;
	}

	static void forceStop() {
		synchronized (mLock) {
			mForceStop = true;
			// Clearing the pause flag lets the waiting loops end instead of waiting for a resume.
			mPaused = false;
			if (mAudioTrack != null) {
				mAudioTrack.pause();
				// Pausing before flushing discards the queued PCM, because AudioTrack only flushes
				// when paused or stopped.
				mAudioTrack.flush();
			}
			if (mMediaPlayer != null) {
				// Stopping makes isPlaying false, which ends playSound's loop; playSound then
				// releases the player.
				mMediaPlayer.stop();
			}
			if (mBackgroundPlayer != null) {
				mBackgroundPlayer.release();
				mBackgroundPlayer = null;
			}
			mLock.notifyAll();
		}
	}

	private static void playPcm(byte[] pcm) {
		int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioTrack track = new AudioTrack(mStreamType, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK), AudioTrack.MODE_STREAM);
		synchronized (mLock) {
			// Published under the lock so pausePlay, forceStop and applyVolume can reach the track
			// while it plays.
			mAudioTrack = track;
		}
		try {
			track.setStereoVolume(mLeftVolume, mRightVolume);
			track.play();
			for (int off = 0; off < pcm.length && !mForceStop; off += CHUNK) {
				synchronized (mLock) {
					// Waits while paused or held by notifyAudioThread(false); forceStop always
					// ends the wait.
					while ((mPaused || !mAudioThreadGo) && !mForceStop) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							// An interrupt is logged and the loop checks its condition again.
							e.printStackTrace();
						}
					}
				}
				// In stream mode write blocks until the data is queued, which paces the loop to
				// playback.
				track.write(pcm, off, Math.min(CHUNK, pcm.length - off));
			}
			if (!mForceStop) {
				// stop lets the queued data play out; it is skipped after forceStop because that
				// data was flushed.
				track.stop();
			}
		} finally {
			synchronized (mLock) {
				// Cleared before release, so other threads cannot reach a released track.
				mAudioTrack = null;
			}
			track.release();
		}
	}

	private static void requestFocus() {
		if (mRequestAudioFocus && mAudioManager != null && !mHasFocus) {
			// A denied request leaves mHasFocus false, and playback goes ahead anyway.
			mHasFocus = mAudioManager.requestAudioFocus(mInternalFocusListener, mStreamType,
					mDurationHint) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}
	}

	private static void abandonFocus() {
		if (mRequestAudioFocus && mHasFocus) {
			abandonAllAudioFocus();
		}
	}

	/**
	 * The factor scales the set volumes; for example a left volume of 0.8 at factor 0.3 becomes
	 * 0.24.
	 */
	private static void applyVolume(float factor) {
		synchronized (mLock) {
			if (mAudioTrack != null) {
				mAudioTrack.setStereoVolume(mLeftVolume * factor, mRightVolume * factor);
			}
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(mLeftVolume * factor, mRightVolume * factor);
			}
		}
	}

	/** The engine's synthesis: 16 kHz mono 16-bit PCM of the text, null on failure. */
	private static native byte[] nativeSynthesize(String text);
}
