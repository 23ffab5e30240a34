package com.ellaza.navi;

import android.graphics.Point;

/**
 * Guidance state sent with NaviSession's newNaviData event. Distances in metres, speed in m/s,
 * carOri in degrees clockwise from north.
 */
public class NaviSessionData {
	/** Car position, map point (degrees x 1e5). */
	public Point carPos;
	public int carOri;
	public int speed;
	public String roadName;
	public String nextRoadName;
	/** Icon of the next manoeuvre. */
	public int turnIcon;
	public int distanceToTurn;
	/** Length of the stretch that ends at the next manoeuvre. */
	public int curManeuverLength;
	public int routeLength;
	public int travelledDistance;

	public NaviSessionData() {
	}

	public NaviSessionData(int x, int y, int carOri, int speed, String roadName, String nextRoadName, int turnIcon,
			int distanceToTurn, int curManeuverLength, int routeLength, int travelledDistance) {
		this.carPos = new Point(x, y);
		this.carOri = carOri;
		this.speed = speed;
		this.roadName = roadName;
		this.nextRoadName = nextRoadName;
		this.turnIcon = turnIcon;
		this.distanceToTurn = distanceToTurn;
		this.curManeuverLength = curManeuverLength;
		this.routeLength = routeLength;
		this.travelledDistance = travelledDistance;
	}

	@Override
	public String toString() {
		return "NaviSessionData [carPos=" + carPos + ", roadName=" + roadName + ", distanceToTurn=" + distanceToTurn
				+ ", travelledDistance=" + travelledDistance + "/" + routeLength + "]";
	}
}
