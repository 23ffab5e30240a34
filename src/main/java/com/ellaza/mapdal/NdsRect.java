/*
 * A rectangle stored as four public int edges in NDS units, with a compact and a labelled text
 * form.
 */
package com.ellaza.mapdal;

/**
 * A rectangle in NDS coordinates.
 */
public class NdsRect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public NdsRect() {
	}

	public String toShortString() {
		return "[" + left + "," + top + "][" + right + "," + bottom + "]";
	}

	@Override
	public String toString() {
		return "NdsRect(" + left + ", " + top + " - " + right + ", " + bottom + ")";
	}
}
