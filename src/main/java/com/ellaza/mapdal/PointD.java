package com.ellaza.mapdal;

/**
 * A point in degrees: x is longitude, y is latitude.
 */
public class PointD {
	public double x;
	public double y;

	public PointD() {
	}

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "PointD(" + x + ", " + y + ")";
	}
}
