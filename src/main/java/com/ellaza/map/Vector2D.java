package com.ellaza.map;

/**
 * A pair of ints, e.g. a range (x = min, y = max).
 */
public class Vector2D {
	public int x;
	public int y;

	public Vector2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "Vector2D(" + x + ", " + y + ")";
	}
}
