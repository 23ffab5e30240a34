package com.ellaza.map;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A renderer's camera: centre (map point), heading and elevation in degrees, zoom level,
 * viewport in pixels and the vertical view shift ratio.
 */
public class MapState {
	public Point worldCenter;
	public float heading;
	public float zoomLevel;
	public float elevation;
	public Rect viewport;
	public float viewShift;

	public MapState() {
	}

	public MapState(int centerX, int centerY, float heading, float zoomLevel, float elevation, int left, int top,
			int right, int bottom, float viewShift) {
		this.worldCenter = new Point(centerX, centerY);
		this.heading = heading;
		this.zoomLevel = zoomLevel;
		this.elevation = elevation;
		this.viewport = new Rect(left, top, right, bottom);
		this.viewShift = viewShift;
	}

	@Override
	public String toString() {
		return "MapState [worldCenter=" + worldCenter + ", heading=" + heading + ", zoomLevel=" + zoomLevel
				+ ", elevation=" + elevation + ", viewport=" + viewport + ", viewShift=" + viewShift + "]";
	}
}
