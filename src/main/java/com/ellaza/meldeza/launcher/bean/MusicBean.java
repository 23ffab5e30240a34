package com.ellaza.meldeza.launcher.bean;

/**
 * A music request from a voice command: a song index in the current list, or what to search
 * (song, singer, keyword) and the chart/category slots (key, instrument, language, mood, style,
 * scene, toptype). Unset text slots are "".
 */
public class MusicBean {
    private int songIndex;
    private String song = "";
    private String singer = "";
    private String keyword = "";
    private String key = "";
    private String instrument = "";
    private String language = "";
    private String mood = "";
    private String style = "";
    private String scene = "";
    private String toptype = "";

    public int getSongIndex() {
        return songIndex;
    }

    public void setSongIndex(int songIndex) {
        this.songIndex = songIndex;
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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getInstrument() {
        return instrument;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMood() {
        return mood;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getScene() {
        return scene;
    }

    public String getToptype() {
        return toptype;
    }

}
