package com.ellaza.poiquery;

/**
 * A POI category of PoiTypeManager: its id, name and parent category (-1 for a top one).
 */
public class PoiType {
	public int id;
	public String name;
	public int parentId;

	public PoiType() {
	}

	public PoiType(int id, String name, int parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}
}
