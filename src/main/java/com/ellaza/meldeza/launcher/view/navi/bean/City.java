package com.ellaza.meldeza.launcher.view.navi.bean;

/**
 * A city of the online search's city suggestions: name, admin code, centre "lon,lat" and the
 * number of results found there.
 */
public class City {
	public String name;
	public String adcode;
	public String centerPoint;
	public int num;

	@Override
	public String toString() {
		return "City{" + name + ", " + adcode + ", " + centerPoint + ", " + num + "}";
	}
}
