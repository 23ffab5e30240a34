package com.ellaza.mapdal;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The border of an administrative region (see WmrObject.getAdminBorder): its bounding box and
 * its outline polygons, in map points (degrees x 1e5).
 */
public class AdminBorder {
	public int wmrObjId;
	public Rect boundingBox;
	public Point[][] polygons;
}
