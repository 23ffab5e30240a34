package com.ellaza.navi;

/**
 * One traffic regulation of a city (see CityRegulation).
 */
public class RegulationRestriction {
	public int type;
	public String title;
	public String description;
	public String timeDescription;

	public RegulationRestriction() {
	}

	public RegulationRestriction(int type, String title, String description, String timeDescription) {
		this.type = type;
		this.title = title;
		this.description = description;
		this.timeDescription = timeDescription;
	}
}
