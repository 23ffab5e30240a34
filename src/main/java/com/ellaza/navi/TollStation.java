package com.ellaza.navi;

import android.graphics.Point;

/**
 * A toll station the route passes (see RouteBase.getTollStations).
 */
public class TollStation {
	public String name;
	public Point position;
	/** Metres from the route start. */
	public int distance;
}
