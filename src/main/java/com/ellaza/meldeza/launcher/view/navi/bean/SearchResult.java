/*
 * Carries the parsed outcome of one place search: status fields, the POI list, an optional region
 * match in districtSwap, city suggestions and spelling corrections. Every field except isNearby is
 * public, so callers may use either the accessors or the fields directly.
 */
package com.ellaza.meldeza.launcher.view.navi.bean;

import java.util.List;

public class SearchResult {

	/**
	 * isNearby is the only private field; onLineParse in this document never sets it, nor
	 * cityDistributions or searchPageNum, so those keep their defaults unless a caller sets them.
	 */
	private int isNearby;
	public String filter;
	public String poiStyle;
	public String topicName;
	public String searchType;
	public int totalCount;
	/**
	 * Stays null when a JSON response has no pois array; the offline searches set it to a list
	 * that may be empty.
	 */
	public List<PoiObj> pois;
	
	public int total;
	public int statusCode;
	public String statusInfo;
	/**
	 * onLineParse compares this against 27 when converting each top-level POI.
	 */
	public int dataType;
	/**
	 * Null unless the response or offline search found a region match.
	 */
	public DistrictSwap districtSwap;
	/**
	 * This list is reached through the citySuggestions accessors, and toString labels it
	 * citySuggestions as well.
	 */
	public List<City> cities;
	public List<City> cityDistributions;
	public List<String> corrections;
	public int searchPageNum;

	public void setSearchPageNum(int searchPageNum) {
		this.searchPageNum = searchPageNum;
	}

	public int getSearchPageNum() {
		return searchPageNum;
	}

	public void setCorrections(List<String> corrections) {
		this.corrections = corrections;
	}

	public List<String> getCorrections() {
		return this.corrections;
	}

	public int getIsNearby() {
		return isNearby;
	}

	public void setIsNearby(int isNearby) {
		this.isNearby = isNearby;
	}

	public void setDistrictSwap(DistrictSwap districtSwap) {
		this.districtSwap = districtSwap;
	}

	public DistrictSwap getDistrictSwap() {
		return districtSwap;
	}

	
	public void setCitySuggestions(List<City> citySuggestions) {
		this.cities = citySuggestions;
	}

	public List<City> getCitySuggestions() {
		return cities;
	}
	
	
	public void setCityDistributions(List<City> cityDistributions) {
		this.cityDistributions = cityDistributions;
	}

	public List<City> getCityDistributions() {
		return cityDistributions;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getPoiStyle() {
		return poiStyle;
	}

	public void setPoiStyle(String poiStyle) {
		this.poiStyle = poiStyle;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<PoiObj> getPois() {
		return pois;
	}

	public void setPois(List<PoiObj> pois) {
		this.pois = pois;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Builds a one-line dump of every field; nested lists and districtSwap print through their own
	 * toString.
	 */
	@Override
	public String toString() {
		return "SearchResult{" +
				"isNearby=" + isNearby +
				", filter='" + filter + '\'' +
				", poiStyle='" + poiStyle + '\'' +
				", topicName='" + topicName + '\'' +
				", searchType='" + searchType + '\'' +
				", totalCount=" + totalCount +
				", pois=" + pois +
				", total=" + total +
				", statusCode=" + statusCode +
				", statusInfo='" + statusInfo + '\'' +
				", dataType=" + dataType +
				", districtSwap=" + districtSwap +
				", citySuggestions=" + cities +
				", cityDistributions=" + cityDistributions +
				", corrections=" + corrections +
				", searchPageNum=" + searchPageNum +
				'}';
	}
}
