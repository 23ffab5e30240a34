package com.ellaza.meldeza.launcher.bean;

/**
 * A picture of a news article: its title and address.
 */
public class PictureUrlBean {

    private String title;
    private String URL;

    public String getURL() {
        return URL;
    }

    public PictureUrlBean(String title, String url) {
        this.title = title;
        this.URL = url;
    }
}
