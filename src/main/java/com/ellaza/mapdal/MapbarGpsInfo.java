package com.ellaza.mapdal;

import android.graphics.Point;

/**
 * The engine's current GPS fix (see GpsTracker.getGpsInfo).
 */
public class MapbarGpsInfo {
	public boolean valid;
	/** Map point, degrees x 1e5. */
	public Point pos;
	/** Metres. */
	public float altitude;
	/** km/h */
	public float speed;
	/** Degrees clockwise from north. */
	public float ori;
	/** Metres. */
	public float accuracy;
	public int satelliteNum;
	/** UTC milliseconds. */
	public long time;
}
