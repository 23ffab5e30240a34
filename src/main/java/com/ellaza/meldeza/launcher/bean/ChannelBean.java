/*
 * Holds one news channel as four mutable fields with plain getters and setters. Until they are
 * set, the fields stay at 0, 0, null and false.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * A news channel; custom channels are the ones the user picked.
 */
public class ChannelBean {

    private int channelId;
    /**
     * A separate id from channelId; each one is set and read on its own.
     */
    private int channelShowId;
    private String channelName;
    private boolean bIsCustom;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getChannelShowId() {
        return channelShowId;
    }

    public void setChannelShowId(int channelShowId) {
        this.channelShowId = channelShowId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Callers must use this exact getter name, getbIsCustom.
     */
    public boolean getbIsCustom() {
        return bIsCustom;
    }

    public void setbIsCustom(boolean bIsCustom) {
        this.bIsCustom = bIsCustom;
    }
}
