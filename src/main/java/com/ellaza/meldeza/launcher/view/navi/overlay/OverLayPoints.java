package com.ellaza.meldeza.launcher.view.navi.overlay;

import android.graphics.drawable.Drawable;

import com.ellaza.meldeza.launcher.view.navi.controler.MapController;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of POI markers on the main map (start/end points, search results).
 */
public class OverLayPoints {
	public List<MMarker> mOverlays = new ArrayList<MMarker>();
	/** Bubble drawn behind a marker's detail tip; may be null. */
	private Drawable mTipBackground;

	public OverLayPoints(Drawable tipBackground) {
		mTipBackground = tipBackground;
	}

	public void addOverlay(MMarker marker) {
		mOverlays.add(marker);
		MapController controller = NaviManager.getNaviManager().getMapController();
		if (controller != null) {
			controller.addAnnotation(marker.mAnnot);
		}
	}

	/** Removes every marker of the group from the map. */
	public void clean() {
		MapController controller = NaviManager.getNaviManager().getMapController();
		if (controller != null) {
			for (MMarker marker : mOverlays) {
				controller.removeAnnotation(marker.mAnnot);
			}
		}
		mOverlays.clear();
	}

	public int size() {
		return mOverlays.size();
	}
}
