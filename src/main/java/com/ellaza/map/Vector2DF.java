package com.ellaza.map;

/**
 * A pair of floats, e.g. a range (x = min, y = max), a view shift or an icon pivot.
 */
public class Vector2DF {
	public float x;
	public float y;

	public Vector2DF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public String toString() {
		return "Vector2DF(" + x + ", " + y + ")";
	}
}
