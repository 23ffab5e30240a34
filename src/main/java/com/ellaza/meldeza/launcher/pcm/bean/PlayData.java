package com.ellaza.meldeza.launcher.pcm.bean;

import java.util.ArrayList;

/**
 * A text to speak (content, type sent to the car) and optional recorded voice to play after it.
 */
public class PlayData {
    public String content;
    public int type;
    public ArrayList<byte[]> voiceData;

    public PlayData(String content, int type) {
        this.content = content;
        this.type = type;
    }

    public PlayData(String content, int type, ArrayList<byte[]> voiceData) {
        this.content = content;
        this.type = type;
        this.voiceData = voiceData;
    }
}
