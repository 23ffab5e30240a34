package com.ellaza.navi;

/**
 * A city that has traffic regulations (see RegulationRestrictionBrowser.getCityList).
 */
public class RegulationCityItem {
	public int adminCode;
	public String cityName;
	public int restrictionNumber;
}
