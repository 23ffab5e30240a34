package com.ellaza.poiquery;

import android.graphics.Point;

/**
 * A region (province, city, district) that matched a search, as a result item. adminCode is the
 * region's numeric administrative code as text; center is its centre (map point).
 */
public class RegionPoiItem extends PoiItem {
	public String adminCode;
	/** WorldManager.DistrictLevel value of the region. */
	public int level;
	public Point center;

	public RegionPoiItem() {
	}

	public RegionPoiItem(String adminCode, int level, String name, int centerX, int centerY) {
		this.adminCode = adminCode;
		this.level = level;
		this.name = name;
		this.center = new Point(centerX, centerY);
		this.position = new Point(centerX, centerY);
	}

	@Override
	public String toString() {
		return "RegionPoiItem [name=" + name + ", adminCode=" + adminCode + ", level=" + level + "]";
	}
}
