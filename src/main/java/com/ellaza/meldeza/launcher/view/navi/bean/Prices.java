/*
 * Holds one fuel price entry of a gas station (price, cpPrice, oil type and source, all strings),
 * filled by Gson from JSON keys of the same names; Gases.getPrices carries a list of them.
 */
package com.ellaza.meldeza.launcher.view.navi.bean;

/**
 * One fuel price of a gas station (Gson bean of the gas service).
 */
public class Prices {
	private String price;
	private String oiltype;
	private String cpPrice;
	private String source;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOiltype() {
		return oiltype;
	}

	public void setOiltype(String oiltype) {
		this.oiltype = oiltype;
	}

	public String getCpPrice() {
		return cpPrice;
	}

	public void setCpPrice(String cpPrice) {
		this.cpPrice = cpPrice;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
