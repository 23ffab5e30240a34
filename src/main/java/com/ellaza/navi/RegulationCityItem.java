package com.ellaza.navi;

/**
 * A city that has traffic regulations (see RegulationRestrictionBrowser.getCityList).
 */
public class RegulationCityItem {
	public int adminCode;
	public String cityName;
	public int restrictionNumber;

	public RegulationCityItem() {
	}

	public RegulationCityItem(int adminCode, String cityName, int restrictionNumber) {
		this.adminCode = adminCode;
		this.cityName = cityName;
		this.restrictionNumber = restrictionNumber;
	}
}
