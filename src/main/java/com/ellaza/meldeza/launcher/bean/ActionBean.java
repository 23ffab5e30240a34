package com.ellaza.meldeza.launcher.bean;

/**
 * A campaign: its picture and the page it opens.
 */
public class ActionBean {
	private String img;
	private String url;

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
