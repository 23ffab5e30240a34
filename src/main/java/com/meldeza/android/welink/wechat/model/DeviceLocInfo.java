/*
 * Holds one location for the device: a label, latitude and longitude as doubles, a map scale, and
 * the same position as an integer android.graphics.Point.
 */
package com.meldeza.android.welink.wechat.model;

import android.graphics.Point;

/**
 * A location sent to the device (wxmsg_poi); point holds microdegrees, x = longitude.
 */
public class DeviceLocInfo {
	private String label;
	private double latitude;
	private double longitude;
	private double scale;
	/**
	 * Nothing here keeps point in step with latitude and longitude, and each is set on its own, so
	 * a caller that changes one has to change the other too. For example, latitude 31.2 and
	 * longitude 121.5 pair with Point(121500000, 31200000).
	 */
	private Point point;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	@Override
	public String toString() {
		return "DeviceLocInfo{" + "label=" + label + ", " + "latitude=" + latitude + ", " + "longitude=" + longitude + ", " + "scale=" + scale + ", " + "point=" + point + "}";
	}
}
