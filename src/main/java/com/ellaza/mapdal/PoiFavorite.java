package com.ellaza.mapdal;

import android.graphics.Point;

/**
 * A point of interest as routes and favourites keep it. Points are map points (degrees x 1e5):
 * pos is where the route goes, displayPos where the POI is drawn.
 */
public class PoiFavorite {
	public int type;
	public Point pos;
	public Point displayPos;
	public long poiId;
	public int childPoiNum;
	public String name;
	public String address;
	public String phoneNumber;
	public String regionName;
	public String typeName;

	public PoiFavorite() {
	}

	/** A point with no name; it is drawn where it lies. */
	public PoiFavorite(Point pos) {
		this.pos = new Point(pos);
		this.displayPos = new Point(pos);
	}

	public PoiFavorite(int type, int posX, int posY, int displayPosX, int displayPosY, long poiId, int childPoiNum,
			String name, String address, String phoneNumber, String regionName, String typeName) {
		this.type = type;
		this.pos = new Point(posX, posY);
		this.displayPos = new Point(displayPosX, displayPosY);
		this.poiId = poiId;
		this.childPoiNum = childPoiNum;
		this.name = name;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.regionName = regionName;
		this.typeName = typeName;
	}

	@Override
	public String toString() {
		return "PoiFavorite [name=" + name + ", pos=" + pos + ", address=" + address + "]";
	}
}
