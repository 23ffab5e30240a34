package com.ellaza.map;

import android.graphics.Point;

/**
 * A traffic event whose icon was tapped on the map.
 */
public class TrafficEventInfo {
	public int type;
	public Point pos;
	public String title;
	public String description;
	public String roadName;
	/** UTC seconds */
	public long startTime;
	public long endTime;
}
