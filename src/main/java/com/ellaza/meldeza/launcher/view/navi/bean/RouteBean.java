package com.ellaza.meldeza.launcher.view.navi.bean;

import com.ellaza.navi.RouteBase;

/**
 * A planned route as shown on the map.
 */
public class RouteBean {
	public RouteBase routeBase;
}
