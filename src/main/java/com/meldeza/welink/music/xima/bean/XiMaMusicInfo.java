/*
 * Plain holder for one track: nickname, avatar, id and title, four play URLs, three cover URLs and
 * the duration, all as strings. The avatar, the 24 and 64 M4a URLs, and the large and small covers
 * can be set but have no getters here.
 */
package com.meldeza.welink.music.xima.bean;

/**
 * One Ximalaya track as the open API returns it; duration is in seconds.
 */
public class XiMaMusicInfo {
    private String nickname;
    /**
     * A String here, while XiMaMusicAlbumInfo keeps its id as an int.
     */
    private String id;
    private String avatarUrl;
    private String trackTitle;
    private String playUrl24M4a;
    private String playUrl32;
    private String playUrl64;
    private String playUrl64M4a;
    private String coverUrlLarge;
    private String coverUrlMiddle;
    private String coverUrlSmall;
    /**
     * Kept as text, so "185" must be parsed, and times 1000 it gives the milliseconds that
     * MusicInfo.duration uses.
     */
    private String duration;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public void setPlayUrl24M4a(String playUrl24M4a) {
        this.playUrl24M4a = playUrl24M4a;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public void setPlayUrl64(String playUrl64) {
        this.playUrl64 = playUrl64;
    }

    public void setPlayUrl64M4a(String playUrl64M4a) {
        this.playUrl64M4a = playUrl64M4a;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
