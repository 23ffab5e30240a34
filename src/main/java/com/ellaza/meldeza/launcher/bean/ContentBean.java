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
    private int picCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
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

    public String getNewsType() {
        return newsType;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVidUrl() {
        return vidUrl;
    }

    public void setVidUrl(String vidUrl) {
        this.vidUrl = vidUrl;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    private List<PictureUrlBean> urlList = new ArrayList<PictureUrlBean>();

    public void addUrlList(String title, String url) {
        urlList.add(new PictureUrlBean(title, url));
    }

    public List<PictureUrlBean> getUrlList() {
        return urlList;
    }
}
