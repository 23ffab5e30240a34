package com.ellaza.navi;

import android.graphics.Point;

/**
 * A camera (electronic eye) ahead on the route: its type, distance from the car in metres and
 * speed limit in km/h (0 for none).
 */
public class CameraData {
	public int type;
	public int distance;
	public int speedLimit;
	public Point position;
}
