package com.ellaza.android.aitalk;

/**
 * TTS playback state: 0 started, 1 ended.
 */
public interface OnTTSListener {

    void onSoundChanged(int state);
}
