package com.ellaza.navi;

import android.graphics.Point;

/**
 * One described manoeuvre of a route (see RouteBase.getDescriptionItem).
 */
public class RouteDescriptionItem {
	public String description;
	public String roadName;
	public int turnIcon;
	/** Metres from the route start to the manoeuvre. */
	public int distance;
	/** Metres of this item's stretch. */
	public int length;
	public Point position;

	public RouteDescriptionItem() {
	}

	public RouteDescriptionItem(String description, String roadName, int turnIcon, int distance, int length, int x,
			int y) {
		this.description = description;
		this.roadName = roadName;
		this.turnIcon = turnIcon;
		this.distance = distance;
		this.length = length;
		this.position = new Point(x, y);
	}
}
