/*
 * Holds one news article. Setters fill its text fields, and addUrlList appends one picture per
 * call, in call order, to a list created with the object. Only the title, the content and the
 * picture list can be read back; the other fields are write-only here.
 */
package com.ellaza.meldeza.launcher.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A news article: text, and the pictures its [IMG_n] markers stand for.
 */
public class ContentBean {

    private String title;
    private String author;
    private String content;
    private String newsType;
    private String source;
    private String vidUrl;
    /**
     * Stored as given; nothing ties it to the size of urlList.
     */
    private int picCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVidUrl(String vidUrl) {
        this.vidUrl = vidUrl;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    /**
     * Starts empty and is never null. getUrlList returns this same list, so changes a caller makes
     * to it show up here.
     */
    private List<PictureUrlBean> urlList = new ArrayList<PictureUrlBean>();
    private String pubDate;

    /**
     * Adds duplicate pairs as separate entries. Each picture's position is its call order: the
     * first call is index 0.
     */
    public void addUrlList(String title, String url) {
        urlList.add(new PictureUrlBean(title, url));
    }

    public List<PictureUrlBean> getUrlList() {
        return urlList;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
}
