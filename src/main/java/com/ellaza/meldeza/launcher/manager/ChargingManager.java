package com.ellaza.meldeza.launcher.manager;

import com.ellaza.meldeza.launcher.view.navi.controler.MapController;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.overlay.MCarItemizedOverlay;

/**
 * Low battery: turns the map to the flat north-up view around the car so the charging stations
 * found nearby can be seen together.
 */
public class ChargingManager {
	/** Zoom level that shows a few kilometres around the car. */
	private static final int CHARGING_ZOOM = 13;

	public static class InstanceHolder {
		public static final ChargingManager chargingManager = new ChargingManager();
	}

	private ChargingManager() {
	}

	public void changeMap() {
		NaviManager naviManager = NaviManager.getNaviManager();
		MapController controller = naviManager.getMapController();
		if (!naviManager.isMapInitFinish() || controller == null) {
			return;
		}
		MCarItemizedOverlay car = naviManager.getMCarItemizedOverlay();
		if (car != null) {
			car.setNaviType(0);
		}
		controller.setZoomLevel(CHARGING_ZOOM);
		controller.setMapCenter(naviManager.getCarPoint());
	}
}
