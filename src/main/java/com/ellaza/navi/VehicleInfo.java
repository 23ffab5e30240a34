package com.ellaza.navi;

/**
 * The vehicle a route is planned for (see RoutePlan.setVehicleInfo). Sizes in metres, weights in
 * kilograms.
 */
public class VehicleInfo {
	public float height;
	public float width;
	public int payload;
	public int axelWeight;
	public int axelCount;
	public int purpose;
	public boolean hasPassport;
	public int seatNum;
	public int truckLoadType;
	public int truckType;
	public int truckFunction;
	public int energyType;
	public int emissionStandard;
	public String plateNumber;
	public int plateColor;
	public boolean isTemporaryPlate;

	@Override
	public String toString() {
		return "VehicleInfo [height=" + height + ", width=" + width + ", payload=" + payload + ", plateNumber="
				+ plateNumber + "]";
	}
}
