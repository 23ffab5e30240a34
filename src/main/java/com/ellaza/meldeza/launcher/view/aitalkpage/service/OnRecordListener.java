package com.ellaza.meldeza.launcher.view.aitalkpage.service;

/**
 * Receives the microphone PCM that the car's head unit records.
 */
public interface OnRecordListener {

    void onReceiveRecordChange(byte[] bytes);
}
