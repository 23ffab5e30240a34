package com.ellaza.navi;

/**
 * Attributes of one route segment (see RouteBase.getSegmentAttributes).
 */
public class SegmentAttributes {
	/** RouteBase.SegmentPriority */
	public int priority;
	public boolean isToll;
	public boolean isTunnel;
	public boolean isBridge;
	public boolean isFerry;
	public int speedLimit;
}
