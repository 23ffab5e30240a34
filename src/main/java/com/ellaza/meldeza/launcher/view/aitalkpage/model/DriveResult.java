package com.ellaza.meldeza.launcher.view.aitalkpage.model;

/**
 * A command found by the assistant for the app's own jobs: index is the command code sent with
 * onDiscernResult (e.g. 8 play, 26 next, 27 previous, 99 home, 101 company), the rest its text.
 */
public class DriveResult {

    private int index;

    private String name;

    private String desc;

    private String song;

    private String singer;

    private String keywords;

    /** What to search around the car ("nearby" jobs). */
    private String nearby;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getNearby() {
        return nearby;
    }

    public void setNearby(String nearby) {
        this.nearby = nearby;
    }
}
