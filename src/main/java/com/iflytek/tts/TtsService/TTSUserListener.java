package com.iflytek.tts.TtsService;

/**
 * Callbacks of an IWelinkTTSPlayer.
 */
public interface TTSUserListener {

    enum PlayStatus {
        START, END, PAUSE, RESUME
    }

    /** Synthesized PCM (16 kHz, 16 bit, mono) as it is produced. */
    void onPlayingData(int length, byte[] data);

    /** Characters of the text spoken so far: from beginPos to endPos, updateLength new ones. */
    void onPlayProgressChange(int beginPos, int endPos, int updateLength);

    void onPlayStatus(PlayStatus playstatus);
}
