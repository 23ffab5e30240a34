package com.ellaza.poiquery;

import android.graphics.Point;

/**
 * What ReverseGeocoder found at a point: the nearest POI and the region and road there.
 */
public class ReverseGeocoderDetail {
	/** Name of the nearest POI, else of the road or region. */
	public String poiName;
	public String poiAddress;
	/** Metres from the point to the POI. */
	public int poiDistance;
	public Point poiPosition;
	public String province;
	public String city;
	public String district;
	public String adminCode;
	public String roadName;

	public ReverseGeocoderDetail() {
	}

	public ReverseGeocoderDetail(String poiName, String poiAddress, int poiDistance, int x, int y, String province,
			String city, String district, String adminCode, String roadName) {
		this.poiName = poiName;
		this.poiAddress = poiAddress;
		this.poiDistance = poiDistance;
		this.poiPosition = new Point(x, y);
		this.province = province;
		this.city = city;
		this.district = district;
		this.adminCode = adminCode;
		this.roadName = roadName;
	}

	@Override
	public String toString() {
		return "ReverseGeocoderDetail [poiName=" + poiName + ", city=" + city + ", district=" + district + "]";
	}
}
