package com.rd.car.player;

/**
 * Holder of the frame listener type used by KXMediaPlayer.
 */
public class RtspPlayerView {

    /** Receives the decoded frames of the RTSP stream. */
    public interface VideoFrameListener {
        void onGetVideoFrame(VideoFrame frame);
    }
}
