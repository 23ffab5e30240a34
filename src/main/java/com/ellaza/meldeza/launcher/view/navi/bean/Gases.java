/*
 * Holds one gas station or parking lot of the gas/parking reply as plain strings, including two
 * coordinate pairs (lon/lat and displayLon/displayLat) and a list of Prices. It is filled from
 * JSON by Gson, which matches field names to keys, so renaming a field changes the key it reads.
 * GasObj.getIds reads id from each entry and skips entries whose id is null.
 */
package com.ellaza.meldeza.launcher.view.navi.bean;

import java.util.List;

/**
 * One gas station or parking lot of the gas/parking service (Gson bean).
 */
public class Gases {
	/**
	 * Joined by GasObj.getIds into the comma list for the detail request; a null id leaves the
	 * entry out.
	 */
	private String id;
	private String pid;
	private String name;
	private String address;
	private String brand;
	/**
	 * Coordinates stay as strings here and are not parsed by this class.
	 */
	private String lon;
	private String lat;
	private String displayLon;
	private String displayLat;
	private String tel;
	private String source;
	/**
	 * Stays null when the reply has no prices key.
	 */
	private List<Prices> prices;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getDisplayLon() {
		return displayLon;
	}

	public void setDisplayLon(String displayLon) {
		this.displayLon = displayLon;
	}

	public String getDisplayLat() {
		return displayLat;
	}

	public void setDisplayLat(String displayLat) {
		this.displayLat = displayLat;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<Prices> getPrices() {
		return prices;
	}

	public void setPrices(List<Prices> prices) {
		this.prices = prices;
	}
}
