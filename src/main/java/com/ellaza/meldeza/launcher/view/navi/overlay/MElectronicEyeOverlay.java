/*
 * Holds the traffic camera icons placed on the controller passed at construction. clear removes
 * each of them from that same controller and empties the list, so it can be filled again.
 */
package com.ellaza.meldeza.launcher.view.navi.overlay;

import com.ellaza.map.IconOverlay;
import com.ellaza.meldeza.launcher.view.navi.controler.MapController;

import java.util.ArrayList;
import java.util.List;

/**
 * Icons of the traffic cameras ("electronic eyes") met during guidance.
 */
public class MElectronicEyeOverlay {
	private MapController mMapController;
	private List<IconOverlay> mEyes = new ArrayList<IconOverlay>();

	public MElectronicEyeOverlay(MapController mapController) {
		mMapController = mapController;
	}

	public void clear() {
		for (IconOverlay eye : mEyes) {
			mMapController.removeOverlay(eye);
		}
		mEyes.clear();
	}
}
