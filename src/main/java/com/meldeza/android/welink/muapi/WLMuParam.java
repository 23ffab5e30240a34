package com.meldeza.android.welink.muapi;

/**
 * Parameters the phone module was started with.
 */
public class WLMuParam {
    private String guid = "";

    public WLMuParam() {
    }

    public WLMuParam(String guid) {
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }
}
