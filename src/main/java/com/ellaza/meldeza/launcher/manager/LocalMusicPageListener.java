package com.ellaza.meldeza.launcher.manager;

/**
 * Told when local playback switches song.
 */
public interface LocalMusicPageListener {
    void onUpdatePlayState();
}
