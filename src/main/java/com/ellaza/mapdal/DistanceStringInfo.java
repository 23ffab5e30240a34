package com.ellaza.mapdal;

/**
 * A distance as text (see NaviCoreUtil.distance2String): the number and its unit.
 */
public class DistanceStringInfo {
	/** The number, e.g. "1.5"; with the unit appended when asked for, e.g. "1.5km". */
	public String distance;
	/** The unit, e.g. "km", "m", "mi", "ft". */
	public String unit;

	@Override
	public String toString() {
		return distance;
	}
}
