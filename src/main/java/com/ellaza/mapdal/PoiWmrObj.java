package com.ellaza.mapdal;

import android.graphics.Point;

/**
 * A region object found near a point (see WorldManager.queryPoiWmrObj).
 */
public class PoiWmrObj {
	public int wmrObjId;
	public String name;
	public String adminCode;
	public Point pos;
	/** Distance from the queried point, in metres. */
	public int distance;

	public PoiWmrObj() {
	}

	public PoiWmrObj(int wmrObjId, String name, String adminCode, int x, int y, int distance) {
		this.wmrObjId = wmrObjId;
		this.name = name;
		this.adminCode = adminCode;
		this.pos = new Point(x, y);
		this.distance = distance;
	}
}
