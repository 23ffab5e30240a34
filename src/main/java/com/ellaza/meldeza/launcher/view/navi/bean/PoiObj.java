/*
 * Represents one search result, whatever produced it: the empty constructor plus setters for the
 * online JSON, or the three constructors for the engine's PoiItem, PoiFavoriteInfo and
 * FourServicesInfo. Two points are kept, showPoint for display and naviPoint for routing, and each
 * falls back to the other when missing. getShowPoint and getPoiFavorite apply that fallback for
 * callers. String locations are parsed into the points by setLocation and setNaviLocation. The
 * public charging fields carry station details; the free counts and fees start at -1 and "-1.0"
 * until set.
 */
package com.ellaza.meldeza.launcher.view.navi.bean;

import android.graphics.Point;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.FourServicesInfo;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiItem;

import java.util.List;
import java.util.Map;

/**
 * One search result, from the online search (JSON), the offline engine search or the gas/parking
 * services. Points are degrees scaled by 100000.
 */
public class PoiObj {
	private String name;
	private String address;
	private String city;
	private String district;
	private int type;
	private String price;
	private String oil92Price;
	private String oil95Price;
	private String cp92Price;
	private String cp95Price;
	private String rank;
	/** "lon,lat" in degrees: where to route to. */
	private String naviLocation;
	/** "lon,lat" in degrees: where the POI is shown. */
	private String location;
	private float distance;
	private Point showPoint;
	private Point naviPoint;
	private int index;
	private String source;
	private String phone;
	private int starIcon;

	public boolean isCharging;
	public int chargerNum;
	public int electricBoxNum;
	public String payment;
	public String businesshours;
	public int fastChargeNum;
	/**
	 * Starts at -1, distinct from 0, so a reader can tell an unset count from a real zero.
	 */
	public int fastChargeFreeNum = -1;
	public String fastChargeFee = "-1.0";
	public String fastChargeServiceFee = "-1.0";
	public int slowChargeNum;
	public int slowChargeFreeNum = -1;
	public String slowChargeFee = "-1.0";
	public String slowChargeServiceFee = "-1.0";
	/** Child POIs (gates, parkings...) of an online result, by group name. */
	public Map<String, List<PoiObj>> childMap;

	public PoiObj() {
	}

	/** A result of the offline keyword/type search. */
	public PoiObj(PoiItem item) {
		name = item.name;
		address = item.address;
		phone = item.phone;
		type = item.typeId;
		distance = item.distance;
		showPoint = item.position == null ? null : new Point(item.position);
		// Without a separate routing position the display point is used for routing too.
		naviPoint = item.naviPosition == null ? showPoint : new Point(item.naviPosition);
	}

	/** A result of the offline nearby query. */
	public PoiObj(PoiFavoriteInfo info) {
		setFromFavorite(info.fav);
		distance = info.distance;
	}

	/** A 4S dealer of the offline service query. */
	public PoiObj(FourServicesInfo info) {
		name = info.name;
		address = info.address;
		phone = info.phone;
		distance = info.distance;
		showPoint = info.position == null ? null : new Point(info.position);
		// 4S dealers have a single position, used both for display and routing.
		naviPoint = showPoint;
	}

	private void setFromFavorite(PoiFavorite fav) {
		name = fav.name;
		address = fav.address;
		phone = fav.phoneNumber;
		city = fav.regionName;
		naviPoint = fav.pos == null ? null : new Point(fav.pos);
		// Here the fallback runs the other way: without a display position the routing point is
		// shown.
		showPoint = fav.displayPos == null ? naviPoint : new Point(fav.displayPos);
	}

	/**
	 * Parses "lon,lat" in degrees into a point scaled by 100000, truncating toward zero, e.g.
	 * "120.5,30.25" gives (12050000, 3025000).
	 */
	private static Point parsePoint(String lonLat) {
		if (lonLat == null || lonLat.length() == 0) {
			return null;
		}
		String[] split = lonLat.split(",");
		// Null, empty, a single value or a non-number give null; values after the second comma are
		// ignored.
		if (split.length < 2) {
			return null;
		}
		try {
			return new Point((int) (Double.parseDouble(split[0].trim()) * 100000),
					(int) (Double.parseDouble(split[1].trim()) * 100000));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A PoiFavorite to route to or to save. */
	public PoiFavorite getPoiFavorite() {
		// Routes to naviPoint when known, otherwise to the displayed point.
		Point navi = naviPoint != null ? naviPoint : getShowPoint();
		PoiFavorite fav = new PoiFavorite(navi);
		fav.name = name;
		fav.address = address;
		fav.phoneNumber = phone;
		// displayPos is copied only when a separate display point exists, so the favourite does
		// not share this object's Point.
		if (showPoint != null) {
			fav.displayPos = new Point(showPoint);
		}
		return fav;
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOil92Price() {
		return oil92Price;
	}

	public void setOil92Price(String oil92Price) {
		this.oil92Price = oil92Price;
	}

	public String getOil95Price() {
		return oil95Price;
	}

	public void setOil95Price(String oil95Price) {
		this.oil95Price = oil95Price;
	}

	public String getCp92Price() {
		return cp92Price;
	}

	public void setCp92Price(String cp92Price) {
		this.cp92Price = cp92Price;
	}

	public String getCp95Price() {
		return cp95Price;
	}

	public void setCp95Price(String cp95Price) {
		this.cp95Price = cp95Price;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getNaviLocation() {
		return naviLocation;
	}

	public void setNaviLocation(String naviLocation) {
		this.naviLocation = naviLocation;
		// The raw string is kept even when it cannot be parsed; the previous naviPoint then stays
		// as it was.
		Point p = parsePoint(naviLocation);
		if (p != null) {
			naviPoint = p;
		}
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
		// An unparsable location keeps the previous showPoint while the string is still replaced.
		Point p = parsePoint(location);
		if (p != null) {
			showPoint = p;
		}
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	/** Distance in metres, rounded; 0 when unknown. */
	public int getDis() {
		// NaN reads as 0; otherwise the float is rounded half up, e.g. 123.6 gives 124.
		return Float.isNaN(distance) ? 0 : Math.round(distance);
	}

	public Point getShowPoint() {
		// Falls back to naviPoint, so this returns null only when neither point is known.
		if (showPoint == null) {
			return naviPoint;
		}
		return showPoint;
	}

	public void setShowPoint(Point showPoint) {
		this.showPoint = showPoint;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/** Slot of the marker the popup points at: 0 left, 1 middle, 2 right. */
	public int getStarIcon() {
		return starIcon;
	}

	public void setStarIcon(int starIcon) {
		this.starIcon = starIcon;
	}

	@Override
	public String toString() {
		// Uses getShowPoint, so a result with only a routing point still prints a position.
		return "PoiObj{" + name + ", " + address + ", " + getShowPoint() + ", " + distance + "}";
	}
}
