package com.ellaza.meldeza.launcher.model;

/**
 * One turn-by-turn guidance update, sent from the map page to the home page and the car.
 */
public class NaviGuidInfo {
	private String name;
	private String nextName;
	/** Distance to the next turn, formatted ("300m"). */
	private String distanceToCurrPoint;
	/** Compass direction of the car ("东北"). */
	private String direction;
	/** Turn icon code of the engine. */
	private int icon;
	/** Remaining distance, formatted. */
	private String remainDistance;
	/** Remaining time in seconds, as a decimal string. */
	private String remainTime;
	/** Speed, formatted ("60km/h"). */
	private String currSpeed;
	/** Speed limit of the nearest camera in km/h, 0 for none. */
	private int limitSpeed;
	/** Distance to the nearest camera, formatted. */
	private String cameraDistance;
	/** Percent of the current manoeuvre driven. */
	private int percentToCurrPoint;
	/** Metres to the next turn. */
	private int distanceToTurn;
	/** Speed in m/s. */
	private int intCurrSpeed;
	/** Remaining metres. */
	private int intRemainDistance;
	/** Length in metres of the current manoeuvre. */
	private int curManeuverLength;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNextName() {
		return nextName;
	}

	public void setNextName(String nextName) {
		this.nextName = nextName;
	}

	public String getDistanceToCurrPoint() {
		return distanceToCurrPoint;
	}

	public void setDistanceToCurrPoint(String distanceToCurrPoint) {
		this.distanceToCurrPoint = distanceToCurrPoint;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getRemainDistance() {
		return remainDistance;
	}

	public void setRemainDistance(String remainDistance) {
		this.remainDistance = remainDistance;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public void setRemainTime(String remainTime) {
		this.remainTime = remainTime;
	}

	public void setCurrSpeed(String currSpeed) {
		this.currSpeed = currSpeed;
	}

	public int getLimitSpeed() {
		return limitSpeed;
	}

	public void setLimitSpeed(int limitSpeed) {
		this.limitSpeed = limitSpeed;
	}

	public void setCameraDistance(String cameraDistance) {
		this.cameraDistance = cameraDistance;
	}

	public int getPercentToCurrPoint() {
		return percentToCurrPoint;
	}

	public void setPercentToCurrPoint(int percentToCurrPoint) {
		this.percentToCurrPoint = percentToCurrPoint;
	}

	public int getDistanceToTurn() {
		return distanceToTurn;
	}

	public void setDistanceToTurn(int distanceToTurn) {
		this.distanceToTurn = distanceToTurn;
	}

	public int getIntCurrSpeed() {
		return intCurrSpeed;
	}

	public void setIntCurrSpeed(int intCurrSpeed) {
		this.intCurrSpeed = intCurrSpeed;
	}

	public int getIntRemainDistance() {
		return intRemainDistance;
	}

	public void setIntRemainDistance(int intRemainDistance) {
		this.intRemainDistance = intRemainDistance;
	}

	public int getCurManeuverLength() {
		return curManeuverLength;
	}

	public void setCurManeuverLength(int curManeuverLength) {
		this.curManeuverLength = curManeuverLength;
	}

	@Override
	public String toString() {
		return "NaviGuidInfo{" + name + " -> " + nextName + ", icon " + icon + ", " + distanceToCurrPoint + ", remain " + remainDistance + "/" + remainTime + "s}";
	}
}
