package com.ellaza.android.aitalk.bean;

import java.util.List;

/**
 * One word slot of an AIUI iat result with its candidate words.
 */
public class AiuiCw {

    private List<AiuiW> cw;

    public List<AiuiW> getCw() {
        return cw;
    }

    public void setCw(List<AiuiW> cw) {
        this.cw = cw;
    }
}
