package com.rd.car.modal;

/**
 * Audio encoder settings handed to the native recorder.
 */
public class AudioConfiguration {
    private final int sampleRate;
    private final int channelCount;
    private final int bitRate;

    public AudioConfiguration(int sampleRate, int channelCount, int bitRate) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.bitRate = bitRate;
    }

    /** {sampleRate, channelCount, bitRate} */
    public int[] getConfiguration() {
        return new int[]{sampleRate, channelCount, bitRate};
    }
}
