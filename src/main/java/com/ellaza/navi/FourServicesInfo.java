package com.ellaza.navi;

import android.graphics.Point;

/**
 * A car dealer / service shop (4S: sale, spare parts, service, survey) found by FourServices.
 */
public class FourServicesInfo {
	public String name;
	public String brand;
	public String address;
	public String phone;
	/** Map point, degrees x 1e5. */
	public Point position;
	/** Metres from the queried point. */
	public int distance;

	public FourServicesInfo() {
	}

	public FourServicesInfo(String name, String brand, String address, String phone, int x, int y,
			int distance) {
		this.name = name;
		this.brand = brand;
		this.address = address;
		this.phone = phone;
		this.position = new Point(x, y);
		this.distance = distance;
	}

	@Override
	public String toString() {
		return "FourServicesInfo [name=" + name + ", brand=" + brand + ", distance=" + distance + "]";
	}
}
