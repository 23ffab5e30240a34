package com.ellaza.poiquery;

/**
 * A city the search suggests instead of the current one: full name and short name.
 */
public class CitySuggestionItem extends BaseItem {
	public String name;
	public String simpleName;
	public String adminCode;

	public CitySuggestionItem() {
	}

	public CitySuggestionItem(String name, String simpleName, String adminCode) {
		this.name = name;
		this.simpleName = simpleName;
		this.adminCode = adminCode;
	}
}
