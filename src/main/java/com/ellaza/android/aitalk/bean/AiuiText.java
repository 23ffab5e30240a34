package com.ellaza.android.aitalk.bean;

import java.util.List;

/**
 * The "text" object of an AIUI iat result.
 */
public class AiuiText {

    private List<AiuiCw> ws;

    public List<AiuiCw> getWs() {
        return ws;
    }

    public void setWs(List<AiuiCw> ws) {
        this.ws = ws;
    }
}
