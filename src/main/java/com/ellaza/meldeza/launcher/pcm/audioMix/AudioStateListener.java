package com.ellaza.meldeza.launcher.pcm.audioMix;

/**
 * Car-side play state of one sound source (source id as sent to the car).
 */
public interface AudioStateListener {
    void soundStart(int sourceId);

    void soundEnd(int sourceId);

    void soundPause(int sourceId);

    void soundResume(int sourceId);
}
