package com.rd.car.player;

/**
 * A decoded frame the native player posts to KXMediaPlayer's frame listener.
 */
public class VideoFrame {
}
