package com.ellaza.navi;

/**
 * The restriction on one route segment (see RouteBase.getRestrictionInfo).
 */
public class RestrictionInfo {
	public int type;
	public int adminCode;
	public String description;
	/** Whether the route breaks the restriction. */
	public boolean broken;
}
