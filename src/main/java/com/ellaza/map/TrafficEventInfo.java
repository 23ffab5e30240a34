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

	public TrafficEventInfo() {
	}

	public TrafficEventInfo(int type, int x, int y, String title, String description, String roadName,
			long startTime, long endTime) {
		this.type = type;
		this.pos = new Point(x, y);
		this.title = title;
		this.description = description;
		this.roadName = roadName;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
