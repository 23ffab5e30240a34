package com.ellaza.meldeza.launcher.manager;

/**
 * One-shot notice that the car has finished the current music stream.
 */
public interface PcmMusicCallBackListener {
    void musicEnd();
}
