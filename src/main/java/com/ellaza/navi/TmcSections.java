package com.ellaza.navi;

/**
 * Traffic along a stretch: parallel arrays, one entry per section, of the traffic state and of
 * where the section ends, as a fraction 0..1 of the stretch.
 */
public class TmcSections {
	public int[] states;
	public float[] ends;
}
