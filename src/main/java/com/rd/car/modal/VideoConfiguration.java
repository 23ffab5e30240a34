package com.rd.car.modal;

/**
 * Video encoder settings handed to the native recorder.
 */
public class VideoConfiguration {
    private final int width;
    private final int height;
    private final int frameRate;
    private final int bitRate;

    public VideoConfiguration(int width, int height, int frameRate, int bitRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    /** {width, height, frameRate, bitRate} */
    public int[] getConfiguration() {
        return new int[]{width, height, frameRate, bitRate};
    }
}
