/*
 * Holds the inputs of one search as plain mutable fields, with no checks in any setter, and hands
 * them back unchanged to whoever reads them. getPoint is the only derived value: it gives the
 * stored Point when one was set, otherwise a fresh Point built from longitude and latitude.
 * pageNum and pageSize start at 1 and 15, so a request that never sets them asks for the first
 * page of 15 results.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.content.Context;
import android.graphics.Point;

/**
 * Parameters of one search request; the reply carries it back to the listener. Coordinates are
 * degrees scaled by 100000.
 */
public class SearchParamBean {
	private String keyWord;
	private String city;
	private int cityCode;
	private int longitude;
	private int latitude;
	private int rang;
	/**
	 * Starts at 1, so the first page is page 1, not 0.
	 */
	private int pageNum = 1;
	/**
	 * Results per page; 15 unless a caller sets another size.
	 */
	private int pageSize = 15;
	private Context context;
	private ISearchListener iSearchListener;
	private int fromTag;
	private int searchRom;
	/**
	 * When set, this wins over longitude and latitude in getPoint; setting it to null makes
	 * getPoint fall back to them.
	 */
	private Point point;
	private boolean online;
	private boolean nearby;
	/**
	 * Only stored here; any effect depends on the code that reads it.
	 */
	private boolean preferOffline;
	/** Online search type, e.g. "from_suggest", "from_distribution". */
	private String searchType;
	/** POI type code of a type search; 0 for a keyword search. */
	private int keyCode;

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getRang() {
		return rang;
	}

	public void setRang(int rang) {
		this.rang = rang;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ISearchListener getiSearchListener() {
		return iSearchListener;
	}

	public void setiSearchListener(ISearchListener iSearchListener) {
		this.iSearchListener = iSearchListener;
	}

	public int getFromTag() {
		return fromTag;
	}

	public void setFromTag(int fromTag) {
		this.fromTag = fromTag;
	}

	public int getSearchRom() {
		return searchRom;
	}

	public void setSearchRom(int searchRom) {
		this.searchRom = searchRom;
	}

	/** The search centre as a Point; made from longitude/latitude when not set. */
	public Point getPoint() {
		// A new Point is built on each call, so changing the returned object does not change this
		// bean. For example, longitude 11639000 and latitude 3990000 give Point(x=11639000,
		// y=3990000): x is the longitude and y is the latitude.
		if (point == null) {
			return new Point(longitude, latitude);
		}
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isNearby() {
		return nearby;
	}

	public void setNearby(boolean nearby) {
		this.nearby = nearby;
	}

	public boolean isPreferOffline() {
		return preferOffline;
	}

	public void setPreferOffline(boolean preferOffline) {
		this.preferOffline = preferOffline;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}
}
