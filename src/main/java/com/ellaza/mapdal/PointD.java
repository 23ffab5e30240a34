package com.ellaza.mapdal;

/**
 * A point in degrees: x is longitude, y is latitude.
 */
public class PointD {
	public double x;
	public double y;

	public PointD() {
	}

	@Override
	public String toString() {
		return "PointD(" + x + ", " + y + ")";
	}
}
