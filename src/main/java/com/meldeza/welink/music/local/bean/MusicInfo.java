/*
 * Holds what MusicLoader reads for one audio file: its path, names, tags and length in
 * milliseconds, through accessors that store values without any checks.
 */
package com.meldeza.welink.music.local.bean;

/**
 * One local audio file. duration is in milliseconds.
 */
public class MusicInfo {
    private String url;
    /**
     * Display name: the tag title or, when that is empty, the file name without its suffix.
     */
    private String song;
    /**
     * The full file name with its suffix, not the tag title.
     */
    private String title;
    private String artist;
    private String album;
    private int duration;

    public MusicInfo() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "MusicInfo{song=" + song + ", artist=" + artist + ", duration=" + duration + ", url=" + url + "}";
    }
}
