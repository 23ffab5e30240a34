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

	public VehicleInfo() {
	}

	public VehicleInfo(float height, float width, int payload, int axelWeight, int axelCount, int purpose,
			boolean hasPassport, int seatNum, int truckLoadType, int truckType, int truckFunction, int energyType,
			int emissionStandard, String plateNumber, int plateColor, boolean isTemporaryPlate) {
		this.height = height;
		this.width = width;
		this.payload = payload;
		this.axelWeight = axelWeight;
		this.axelCount = axelCount;
		this.purpose = purpose;
		this.hasPassport = hasPassport;
		this.seatNum = seatNum;
		this.truckLoadType = truckLoadType;
		this.truckType = truckType;
		this.truckFunction = truckFunction;
		this.energyType = energyType;
		this.emissionStandard = emissionStandard;
		this.plateNumber = plateNumber;
		this.plateColor = plateColor;
		this.isTemporaryPlate = isTemporaryPlate;
	}

	@Override
	public String toString() {
		return "VehicleInfo [height=" + height + ", width=" + width + ", payload=" + payload + ", plateNumber="
				+ plateNumber + "]";
	}
}
