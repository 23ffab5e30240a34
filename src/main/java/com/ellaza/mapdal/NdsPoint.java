package com.ellaza.mapdal;

/**
 * A point in NDS coordinates: 2^32 units per 360 degrees, x longitude, y latitude.
 */
public class NdsPoint {
	private static final double UNITS_PER_DEGREE = 4294967296.0 / 360.0;

	public int x;
	public int y;

	public NdsPoint() {
	}

	public NdsPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** From degrees. */
	public NdsPoint(PointD point) {
		this.x = (int) Math.round(point.x * UNITS_PER_DEGREE);
		this.y = (int) Math.round(point.y * UNITS_PER_DEGREE);
	}

	@Override
	public String toString() {
		return "NdsPoint(" + x + ", " + y + ")";
	}
}
