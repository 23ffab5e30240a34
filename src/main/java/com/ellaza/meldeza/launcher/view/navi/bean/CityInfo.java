package com.ellaza.meldeza.launcher.view.navi.bean;

import android.graphics.Point;

/**
 * A city of the engine's region tree: name, admin code and centre (degrees x 100000).
 */
public class CityInfo {
	private String name;
	private String adminCode;
	private Point point;

	public CityInfo(String name, String adminCode, Point point) {
		this.name = name;
		this.adminCode = adminCode;
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public String getAdminCode() {
		return adminCode;
	}

	public Point getPoint() {
		return point;
	}
}
