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

	public SegmentAttributes() {
	}

	public SegmentAttributes(int priority, boolean isToll, boolean isTunnel, boolean isBridge, boolean isFerry,
			int speedLimit) {
		this.priority = priority;
		this.isToll = isToll;
		this.isTunnel = isTunnel;
		this.isBridge = isBridge;
		this.isFerry = isFerry;
		this.speedLimit = speedLimit;
	}
}
