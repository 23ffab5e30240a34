/*
 * Plain holder of an album's int id and title, with accessors that do no checks.
 */
package com.meldeza.welink.music.xima.bean;

/**
 * A Ximalaya album found by a voice search.
 */
public class XiMaMusicAlbumInfo {
    private int id;
    private String albumTitle;

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }
}
