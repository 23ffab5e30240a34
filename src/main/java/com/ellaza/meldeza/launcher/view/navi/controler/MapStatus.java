/*
 * Lists the events NaviManager hands to each MapObserver's updata together with an Object payload
 * whose type depends on the event; TopView, for example, reads NaviSessionData with naviDataChange
 * and a Boolean with carGoLimit.
 */
package com.ellaza.meldeza.launcher.view.navi.controler;

/**
 * Map and navigation states that NaviManager sends to its MapObservers.
 */
public enum MapStatus {
	loaded, onSurfaceChanged, heading, centerChang, zoomChang, touchMap, onPoiClicked, onLongPressDown,
	onAnnotationClicked, gpsConnected, gpsDisConnected, firstLocation, routed, reRouted, newTmcRoute,
	checkNewTmcRoute, routeTmcUpdated, planRouteHome, planRouteCom, startNavi, startSimNavi, stopSimNavi,
	resumeNavi, naviDataChange, naviLaneShow, naviLaneClose, destArrived, deletRoute, skimRoute, lockMap,
	leftDisplayBoardChang, carGoLimit, setHome, setCom, setFav, cancleSet, cancleColloct, checkPoiList,
	checkNextPoi, checkPrePoi, checkRouteDetail, checkNextRoute, checkPreRoute, exitCheckRoute, routeDetail,
	naviToHome, naviToCom, naviCloseMap, outCallNearBySearch, chargingSearch, wxGroupNavi
}
