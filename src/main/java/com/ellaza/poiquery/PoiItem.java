package com.ellaza.poiquery;

import android.graphics.Point;

/**
 * A POI found by PoiSearch / PoiSuggest. Points are map points (degrees x 1e5): position is
 * where the POI is, naviPosition where a route to it ends (null: the same).
 */
public class PoiItem extends BaseItem {
	public long poiId;
	public String name;
	public String address;
	public String phone;
	public int typeId;
	public String typeName;
	/** Metres from the search centre. */
	public int distance;
	public Point position;
	public Point naviPosition;

	public PoiItem() {
		super(1);
	}

	public PoiItem(long poiId, String name, String address, String phone, int typeId, String typeName, int distance,
			int x, int y, int naviX, int naviY) {
		super(1);
		this.poiId = poiId;
		this.name = name;
		this.address = address;
		this.phone = phone;
		this.typeId = typeId;
		this.typeName = typeName;
		this.distance = distance;
		this.position = new Point(x, y);
		this.naviPosition = new Point(naviX, naviY);
	}

	@Override
	public String toString() {
		return "PoiItem [name=" + name + ", position=" + position + ", distance=" + distance + "]";
	}
}
