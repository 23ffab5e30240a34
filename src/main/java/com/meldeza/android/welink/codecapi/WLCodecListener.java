package com.meldeza.android.welink.codecapi;

/**
 * Output of the screen encoder.
 */
public interface WLCodecListener {
    /**
     * Encoded H.264 data: type 1 SPS, 2 PPS, 3 key frame, 4 other frame.
     */
    void onCallBack(int type, byte[] data);

    /**
     * Encoder status: 2 first frame encoded, 3 swapped back and paused, 4 paused, 5 frame
     * encoded, 6 released.
     */
    void onCodecStatusCallBack(int what, Object obj);

    /** The picture has not changed; the HU keeps showing the last frame. */
    void onScreenNoUpdate();
}
