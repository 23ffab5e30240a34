/*
 * Holds one administrative region from a search result and turns its coordinate strings into
 * integer points and rectangles; getCenter and getRect each prefer an already set Point or Rect
 * over parsing.
 */
package com.ellaza.meldeza.launcher.view.navi.bean;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 检索行政区域id解析
 */
public class DistrictSwap {
	public String centerPoint;
	public String parents;
	public String name;
	public String adcode;
	public String border;
	public String citycode;
	public int level;
	public Rect rect;
	public Point center;
	/**
	 * Parses "lon,lat" scaled by 100000 and truncated, e.g. "1.5,2.25" gives (150000, 225000); the
	 * parsed point is not stored, so each call parses again.
	 */
	public Point getCenter() {
		if (center != null) {
			return center;
		} else if (centerPoint != null) {
			Point point = new Point();

			String[] split = centerPoint.split(",");
			point.x = (int) (Double.parseDouble(split[0]) * 100000);
			point.y = (int) (Double.parseDouble(split[1]) * 100000);
			return point;
		}
		return null;
	}

	/**
	 * Reads only the first two ";"-separated points of border and caches the result in rect; the
	 * first point's y becomes bottom and the second's y becomes top, and fewer than two points
	 * returns null.
	 */
	public Rect getRect() {
		if (rect != null) {
			return rect;
		} else if (border != null && border.length() > 0) {
			String[] split = border.split(";");
			if (split.length > 1) {
				String[] split0 = split[0].split(",");
				String[] split1 = split[1].split(",");
				int left = (int) (Double.parseDouble(split0[0]) * 100000);
				int top = (int) (Double.parseDouble(split0[1]) * 100000);
				int right = (int) (Double.parseDouble(split1[0]) * 100000);
				int bottom = (int) (Double.parseDouble(split1[1]) * 100000);
				rect = new Rect(left,bottom,right,top);
				return rect;
			}
		}
		return null;
	}
}
