package com.ellaza.navi;

/**
 * One traffic regulation of a city (see CityRegulation).
 */
public class RegulationRestriction {
	public int type;
	public String title;
	public String description;
	public String timeDescription;
}
