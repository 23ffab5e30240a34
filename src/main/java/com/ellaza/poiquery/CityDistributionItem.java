package com.ellaza.poiquery;

/**
 * A city with results for a keyword searched nationwide, and how many.
 */
public class CityDistributionItem extends BaseItem {
	public String name;
	public String adminCode;
	public int num;
}
