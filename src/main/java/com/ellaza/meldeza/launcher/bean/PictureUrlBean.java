package com.ellaza.meldeza.launcher.bean;

/**
 * A picture of a news article: its title and address.
 */
public class PictureUrlBean {

    private String title;
    private String URL;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public PictureUrlBean(String title, String url) {
        this.title = title;
        this.URL = url;
    }
}
