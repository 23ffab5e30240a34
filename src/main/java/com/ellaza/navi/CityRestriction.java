package com.ellaza.navi;

import java.util.ArrayList;

/**
 * The restrictions of one city along the route.
 */
public class CityRestriction {
	public int adminCode;
	public String cityName;
	public ArrayList<RestrictionItem> restrictionItems = new ArrayList<RestrictionItem>();
}
