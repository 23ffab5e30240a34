package com.iflytek.tts.TtsService;

/**
 * Text-to-speech player of the app over the Aisound engine (Tts).
 */
public interface IWelinkTTSPlayer {

    /** Creates the engine instance; tag 1..29 tells the players apart. */
    void init(int tag);

    void setTTSUserListener(TTSUserListener listener);

    /** true: PCM goes only to the listener, nothing is played on the phone. */
    void setOnlyOutPcm(boolean onlyOutPcm);

    /** true: PCM is wanted for the car, so it is not played on the phone. */
    void needPcmData(boolean need);

    void enableSound(boolean enable);

    void play(String text);

    /** Speaks on the calling thread and returns when the engine is done. */
    void playAndBlock(String text);

    void pause();

    void resume();

    void stop();

    void destroy();

    /** The engine's state (Tts.getState): 0 idle, 2 playing, 3/4 paused, 5 resumed, 6 finished, 8 ready... */
    int getPlayerStatus();
}
