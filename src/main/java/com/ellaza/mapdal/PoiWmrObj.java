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
}
