package com.ellaza.poiquery;

/**
 * A POI category of PoiTypeManager: its id, name and parent category (-1 for a top one).
 */
public class PoiType {
	public int id;
	public String name;
	public int parentId;
}
