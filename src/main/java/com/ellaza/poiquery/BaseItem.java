package com.ellaza.poiquery;

/**
 * A search result item. itemType tells its kind (1 POI; other kinds are the engine's region and
 * suggestion items).
 */
public class BaseItem {
	public int itemType;

	public BaseItem() {
	}

	public BaseItem(int itemType) {
		this.itemType = itemType;
	}
}
