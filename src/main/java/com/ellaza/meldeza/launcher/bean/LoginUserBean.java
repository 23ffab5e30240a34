package com.ellaza.meldeza.launcher.bean;

import org.json.JSONObject;

/**
 * The logged-in user, from the token service's "data" object.
 */
public class LoginUserBean {

    private String token;
    private String nickname;

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public void parse(JSONObject obj) {
        token = obj.optString("token");
        nickname = obj.optString("nickname");
    }
}
