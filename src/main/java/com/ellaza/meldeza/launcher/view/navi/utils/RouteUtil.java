package com.ellaza.meldeza.launcher.view.navi.utils;

import android.graphics.Point;

import com.ellaza.map.RouteOverlay;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.view.navi.bean.RouteBean;
import com.ellaza.meldeza.launcher.view.navi.controler.MapController;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

/**
 * Draws the planned route on the main map and keeps the junction arrow of the guidance.
 */
public class RouteUtil {
	private static final String TAG = "RouteUtil";
	private static RouteOverlay sRouteOverlay;
	private static RouteBean sRouteBean;
	/** Arrow data of the next junction (engine event 27), null when none. */
	private static Object sArrowData;

	/** Replaces the drawn route with this one. */
	public static void showRoute(RouteBean routeBean) {
		MapController controller = NaviManager.getNaviManager().getMapController();
		if (controller == null || routeBean == null || routeBean.routeBase == null) {
			return;
		}
		clearRouteOverLay();
		sRouteBean = routeBean;
		sRouteOverlay = new RouteOverlay(routeBean.routeBase);
		controller.addOverlay(sRouteOverlay);
	}

	public static void clearRouteOverLay() {
		MapController controller = NaviManager.getNaviManager().getMapController();
		if (sRouteOverlay != null) {
			if (controller != null) {
				controller.removeOverlay(sRouteOverlay);
			}
			sRouteOverlay = null;
		}
		sRouteBean = null;
		deleteArrow();
	}

	public static void updataArrow(Object arrowData) {
		LogManager.d(TAG, "updataArrow " + arrowData);
		sArrowData = arrowData;
	}

	public static void deleteArrow() {
		sArrowData = null;
	}

	/**
	 * A map coordinate (degrees x 100000) in degrees. kind is 3 for a longitude and 2 for a
	 * latitude (their integer digits); both use the same scale.
	 */
	public static double intToDouble(int value, int kind) {
		return value / 100000d;
	}

	/** Centre of a box given in degrees, as a map point. */
	public static Point getCenter(double south, double west, double north, double east) {
		return new Point((int) Math.round((west + east) / 2 * 100000), (int) Math.round((south + north) / 2 * 100000));
	}
}
