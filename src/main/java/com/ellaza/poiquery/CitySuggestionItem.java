package com.ellaza.poiquery;

/**
 * A city the search suggests instead of the current one: full name and short name.
 */
public class CitySuggestionItem extends BaseItem {
	public String name;
	public String simpleName;
	public String adminCode;
}
