/*
 * Keeps the car marker and, while the map is locked to the car, the map view in step with the
 * engine's guidance updates. The constructor registers the object as a NaviManager observer, and
 * updata is the single entry point: starting guidance shows the arrow, deleting the route shows
 * the dot and goes north up, and each naviDataChange moves the marker and may recentre, turn and
 * zoom the map. The marker is added to the controller lazily once a position is known, tracked by
 * isAdded. While a zoom level is recorded, automatic zoom is paused.
 */
package com.ellaza.meldeza.launcher.view.navi.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.ellaza.map.IconOverlay;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.view.navi.controler.MapController;
import com.ellaza.meldeza.launcher.view.navi.controler.MapObserver;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

/**
 * The car marker of the main map. It follows the engine's car position (naviDataChange), turns with
 * the car and applies the view mode: 0 north up, 1 heading up, 2 3D (tilted, heading up).
 */
public class MCarItemizedOverlay implements MapObserver {
	/**
	 * Bitmap side in pixels; the dot's inner circle has a radius 4 px smaller than the outer one,
	 * leaving a ring.
	 */
	private static final int SIZE = 40;
	/** Elevation (degrees) of the 3D view and of the flat views. */
	private static final float ELEVATION_3D = 50f;
	private static final float ELEVATION_2D = 90f;
	/** Zoom levels of the automatic zoom: near a turn, and on a long straight road. */
	private static final float AUTO_ZOOM_NEAR = 15f;
	private static final float AUTO_ZOOM_FAR = 12f;

	private Context mContext;
	private IconOverlay mCar;
	private Point mCarPoint;
	/**
	 * Last heading from naviDataChange; setNaviType uses it so that switching to mode 1 or 2 turns
	 * the map at once instead of at the next update.
	 */
	private float mCarOri;
	private boolean isNaviCar;
	private int mNaviType;
	private boolean isAutoZoomMap = true;
	private boolean isNeedRecordZoomLevel;
	/**
	 * -1 means nothing is recorded; setNeedRecordZoomLevel(false) restores only a value of 0 or
	 * more.
	 */
	private float mRecordZoomLevel = -1;
	private boolean isRunCarGPS = true;
	/**
	 * true once mCar is on the controller; setCarImage clears it when it takes the old icon off,
	 * so setCarPoint adds the new one.
	 */
	private boolean isAdded;

	public MCarItemizedOverlay(Context context) {
		mContext = context;
		// From here on, updata drives the marker.
		NaviManager.getNaviManager().addObserver(this);
	}

	private Bitmap createCarBitmap(boolean naviCar) {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (naviCar) {
			// An arrow pointing up (north before rotation).
			paint.setColor(0xff1e88e5);
			Path path = new Path();
			path.moveTo(SIZE / 2f, 0);
			path.lineTo(SIZE, SIZE);
			path.lineTo(SIZE / 2f, SIZE * 0.75f);
			path.lineTo(0, SIZE);
			path.close();
			canvas.drawPath(path, paint);
		} else {
			// A location dot.
			paint.setColor(0xffffffff);
			canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
			paint.setColor(0xff1e88e5);
			canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f - 4, paint);
		}
		return bitmap;
	}

	private MapController getController() {
		return NaviManager.getNaviManager().getMapController();
	}

	/** true: the guidance arrow; false: the location dot. */
	public void setCarImage(boolean naviCar) {
		MapController controller = getController();
		// The old icon is removed before a new one is built, or both would stay on the map; the
		// new one is added only through setCarPoint, so before the first position nothing is
		// shown.
		if (mCar != null && isAdded && controller != null) {
			controller.removeOverlay(mCar);
			isAdded = false;
		}
		isNaviCar = naviCar;
		mCar = new IconOverlay(createCarBitmap(naviCar), true);
		mCar.setPivot(0.5f, 0.5f);
		if (mCarPoint != null) {
			setCarPoint(mCarPoint);
		}
	}

	public void setCarPoint(Point point) {
		if (point == null) {
			return;
		}
		// The marker keeps its own copy, so later changes to the caller's Point do not move it.
		mCarPoint = new Point(point);
		if (mCar == null) {
			// setCarImage builds the icon and calls back here with mCarPoint, which then reaches
			// the add step; the return stops the work being done twice.
			setCarImage(isNaviCar);
			return;
		}
		mCar.setPosition(mCarPoint);
		MapController controller = getController();
		if (!isAdded && controller != null) {
			controller.addOverlay(mCar);
			isAdded = true;
		}
	}

	public Point getCarPoint() {
		return mCarPoint;
	}

	/** Whether the marker follows the guidance positions. */
	public boolean isRunCarGPS() {
		return isRunCarGPS;
	}

	public int getNaviType() {
		return mNaviType;
	}

	public void setNaviType(int type) {
		mNaviType = type;
		MapController controller = getController();
		if (controller == null) {
			return;
		}
		// Mode 0 fixes heading 0 (north up). Any other value is stored but leaves heading and
		// elevation unchanged.
		switch (type) {
		case 0:
			controller.setHeading(0f);
			controller.setElevation(ELEVATION_2D);
			break;
		case 1:
			controller.setHeading(mCarOri);
			controller.setElevation(ELEVATION_2D);
			break;
		case 2:
			controller.setHeading(mCarOri);
			controller.setElevation(ELEVATION_3D);
			break;
		}
	}

	public void setAutoZoomMap(boolean auto) {
		isAutoZoomMap = auto;
	}

	/**
	 * true keeps the current zoom level (the route overview changes it); false puts the recorded
	 * level back.
	 */
	public void setNeedRecordZoomLevel(boolean record) {
		MapController controller = getController();
		// Records only on a change from false to true, so repeated true calls keep the first
		// level. A change from true to false restores a stored level and resets the mark to -1;
		// example: level 14 recorded, the overview zooms to 10, false brings back 14.
		if (record && !isNeedRecordZoomLevel && controller != null) {
			mRecordZoomLevel = controller.getZoomLevel();
		} else if (!record && isNeedRecordZoomLevel && controller != null && mRecordZoomLevel >= 0) {
			controller.setZoomLevel(mRecordZoomLevel);
			mRecordZoomLevel = -1;
		}
		isNeedRecordZoomLevel = record;
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case startNavi:
		case startSimNavi:
			setCarImage(true);
			// Reapplies the current view mode, now with the guidance arrow.
			setNaviType(mNaviType);
			break;
		case deletRoute:
			setCarImage(false);
			// Without a route, the dot is shown and the map goes back to north up.
			setNaviType(0);
			break;
		case naviDataChange:
			if (!(data instanceof NaviSessionData)) {
				break;
			}
			NaviSessionData nd = (NaviSessionData) data;
			mCarOri = nd.carOri;
			setCarPoint(nd.carPos);
			if (mCar != null) {
				// In north-up mode the map does not turn, so the icon itself is rotated by the
				// heading. In modes 1 and 2 the map turns by the heading and the icon stays at 0,
				// still pointing up on screen.
				mCar.setOrientAngle(mNaviType == 0 ? nd.carOri : 0);
			}
			NaviManager naviManager = NaviManager.getNaviManager();
			MapController controller = getController();
			// The map follows the car only while locked; otherwise only the marker moves.
			if (controller != null && naviManager.isLockMap()) {
				controller.setMapCenter(nd.carPos);
				if (mNaviType != 0) {
					controller.setHeading(nd.carOri);
				}
				if (isAutoZoomMap && !isNeedRecordZoomLevel && naviManager.isRouteExist()) {
					// Example: distanceToTurn 320 gives level 15, 1200 gives 12. Skipped while a
					// level is recorded, so an overview's zoom is not overwritten, and when no
					// route exists.
					controller.setZoomLevel(nd.distanceToTurn < 500 ? AUTO_ZOOM_NEAR : AUTO_ZOOM_FAR);
				}
			}
			break;
		default:
			break;
		}
	}
}
