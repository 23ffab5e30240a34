package com.ellaza.poiquery;

/**
 * Where a result lies relative to the route (see PoiQuery.getResultRoutePosition): its distance
 * along the route in metres and the side (0 on it, 1 left, 2 right).
 */
public class SideInfo {
	public int distance;
	public int side;

	public SideInfo(int distance, int side) {
		this.distance = distance;
		this.side = side;
	}
}
