package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.map.MapRenderer;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;

/**
 * Place of the small overview map during guidance. The map view's small renderer draws into this
 * view's area and shows the whole route.
 */
public class SimMapView extends BaseView {

	public SimMapView(Context context) {
		super(context);
	}

	public SimMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setVisibility(View.GONE);
		// The small renderer follows this view when it is laid out or moves (above the nearby board).
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				loadNaviSmallMap(null);
			}
		});
	}

	/** Puts the small renderer on this view's area of the map view. */
	public void loadNaviSmallMap(Object obj) {
		MyMapView mapView = mNaviManager.getMapView();
		if (mapView == null) {
			return;
		}
		int[] mine = new int[2];
		int[] map = new int[2];
		getLocationOnScreen(mine);
		mapView.getLocationOnScreen(map);
		int left = mine[0] - map[0];
		int top = mine[1] - map[1];
		mapView.setSmallViewport(new Rect(left, top, left + getWidth(), top + getHeight()));
	}

	private void showRoute(boolean show) {
		MyMapView mapView = mNaviManager.getMapView();
		if (mapView == null) {
			return;
		}
		setVisibility(show ? View.VISIBLE : View.GONE);
		mapView.setSmallViewVisiable(show);
		MapRenderer small = mapView.getSmallMapRenderer();
		Rect box = mNaviManager.getRouteBoundingBox();
		if (show && small != null && box != null) {
			loadNaviSmallMap(null);
			small.fitWorldArea(box);
		}
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case startNavi:
		case startSimNavi:
		case reRouted:
			showRoute(true);
			break;
		case deletRoute:
		case stopSimNavi:
		case destArrived:
			showRoute(false);
			break;
		default:
			break;
		}
	}
}
