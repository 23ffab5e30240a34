package com.ellaza.navi;

/**
 * A traffic restriction along the route (see EnrouteRestrictionBrowser). itemType 9 is a
 * city-wide rule; other types belong to a district of the city.
 */
public class RestrictionItem {
	public int adminCode;
	public int itemType;
	public String title;
	public String description;
}
