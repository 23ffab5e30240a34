package com.ellaza.meldeza.launcher.view.navi.controler;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.map.MapRenderer;
import com.ellaza.meldeza.launcher.view.navi.MyMapView;

/**
 * The main map's renderer with the camera helpers the navigation views use.
 */
public class MapController extends MapRenderer {
	private static final int ANIMATION_DURATION = 300;
	private static final float MAX_ZOOM = 16f;
	private static final float MIN_ZOOM = 0f;

	private MyMapView mMapView;
	private boolean isZooming;

	public MapController(Rect viewport, MapRenderer.Listener listener, MyMapView mapView) throws Exception {
		super(listener);
		mMapView = mapView;
		if (viewport != null && !viewport.isEmpty()) {
			setViewport(viewport);
		}
	}

	public MyMapView getMapView() {
		return mMapView;
	}

	public void setMapCenter(Point center) {
		if (center != null) {
			setWorldCenter(center);
		}
	}

	public Point getMapCenter() {
		return getWorldCenter();
	}

	/** Shifts the map centre from the view centre by the given ratios of the view size. */
	public void setOffCenterRatio(float x, float y) {
		setViewShiftXY(x, y);
	}

	/** Moves the map centre to the point with an animation. */
	public void animateTo(Point center) {
		if (center == null) {
			return;
		}
		beginAnimations();
		setWorldCenter(center);
		commitAnimations(ANIMATION_DURATION, 0);
	}

	public boolean isZooming() {
		return isZooming;
	}

	public void setZooming(boolean zooming) {
		isZooming = zooming;
	}

	public void zoomIn() {
		if (getZoomLevel() < MAX_ZOOM) {
			isZooming = true;
			beginAnimations();
			zoomIn(1f);
			commitAnimations(ANIMATION_DURATION, 0);
		}
	}

	public void zoomOut() {
		if (getZoomLevel() > MIN_ZOOM) {
			isZooming = true;
			beginAnimations();
			zoomOut(1f);
			commitAnimations(ANIMATION_DURATION, 0);
		}
	}
}
