package com.meldeza.welink.music.player.api;

/**
 * Decoder state code: 0 new, 1 running, 2 paused, 3 playing, 4 stopped.
 */
public class PlayState {
    private volatile int code = 0;

    public PlayState() {
    }

    public int get() {
        return code;
    }

    public void set(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
