/*
 * Holds one entry of a news list as mutable fields, each set through its own setter. Only the id,
 * title, abstract and small picture address can be read back; the author, content, type, source
 * and date are write-only here.
 */
package com.ellaza.meldeza.launcher.bean;

/**
 * One entry of a news list.
 */
public class NewsBean {

    /**
     * Kept as text, so any id format is stored as given.
     */
    private String newsId;
    private String title;
    /**
     * Summary text, held apart from the full content field.
     */
    private String abstracts;
    private String author;
    private String content;
    private String newsType;
    private String source;
    /**
     * Stays null until setSmallpicurl is called.
     */
    private String smallpicurl;
    private String pubDate;

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public String getSmallpicurl() {
        return smallpicurl;
    }

    public void setSmallpicurl(String smallpicurl) {
        this.smallpicurl = smallpicurl;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
}
