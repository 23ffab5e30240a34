package com.meldeza.welink.music.local.bean;

/**
 * Format of the stream being decoded, sent to the car ahead of its PCM.
 */
public class MP3StreamHeaderInfo {
    public int sampleRate;
    public int bitsPerSample;
    public int numChannels;

    public MP3StreamHeaderInfo() {
    }

    public MP3StreamHeaderInfo(int sampleRate, int bitsPerSample, int numChannels) {
        this.sampleRate = sampleRate;
        this.bitsPerSample = bitsPerSample;
        this.numChannels = numChannels;
    }
}
