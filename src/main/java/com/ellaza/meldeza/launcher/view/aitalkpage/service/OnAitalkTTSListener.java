package com.ellaza.meldeza.launcher.view.aitalkpage.service;

/**
 * State of a reply spoken for the assistant: 0 started, 1 ended.
 */
public interface OnAitalkTTSListener {

    void onSoundChanged(int state);
}
