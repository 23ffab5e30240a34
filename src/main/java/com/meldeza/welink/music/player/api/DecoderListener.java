package com.meldeza.welink.music.player.api;

/**
 * Events of a DecodePlayer run. DecoderEventRelay implements the abstract names; DecodePlayer
 * calls onPrepared, onPause, onProgress and onFinish, which forward to them.
 */
public interface DecoderListener {

    /** Track format known: mime, sample rate, channel mask, duration in microseconds. */
    void onFormatInfo(String source, int status, int value, long durationMs);

    void onPaused();

    void onStartPlay();

    void onStop();

    /** Decoded PCM; an empty array marks a pause or stop. */
    void onTransport(byte[] data, boolean flag, String... extras);

    void onPlayUpdate(int percent, long currentMs, long totalMs);

    void onError(int code, String msg);

    void onComplete();

    default void onPrepared(String mime, int sampleRate, int channels, long durationUs) {
        onFormatInfo(mime, sampleRate, channels, durationUs);
    }

    default void onPause() {
        onPaused();
    }

    default void onProgress(int percent, long currentMs, long totalMs) {
        onPlayUpdate(percent, currentMs, totalMs);
    }

    default void onFinish() {
        onComplete();
    }
}
