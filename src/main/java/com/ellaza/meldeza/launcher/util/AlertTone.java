/*
 * Plays a short beep on the notification stream through one ToneGenerator created at maximum
 * volume. After release the generator is null, and notificationV2 then does nothing.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short tone for a new message.
 */
public class AlertTone {
	private ToneGenerator mToneGenerator;

	public AlertTone(Context context) {
		mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
	}

	/** Two short beeps. */
	public void notificationV2() {
		if (mToneGenerator != null) {
			// The tone is requested for 300 ms; startTone returns without waiting for it to
			// finish.
			mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2, 300);
		}
	}

	public void release() {
		if (mToneGenerator != null) {
			mToneGenerator.release();
			mToneGenerator = null;
		}
	}
}
