package com.ellaza.android.aitalk.bean;

/**
 * One candidate word of an AIUI iat result.
 */
public class AiuiW {

    private String w;

    public String getW() {
        return w;
    }

    public void setW(String w) {
        this.w = w;
    }
}
