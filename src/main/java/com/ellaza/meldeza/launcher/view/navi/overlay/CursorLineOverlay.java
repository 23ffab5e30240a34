/*
 * Shows a cross-hair icon on the map at the controller's current centre. The icon is drawn once
 * and reused, and isShown records whether it is on the controller, so drawLine adds it only once.
 * clean takes it off and resets that flag. The controller is looked up from NaviManager on every
 * call, and each call does nothing to the map while there is no controller.
 */
package com.ellaza.meldeza.launcher.view.navi.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ellaza.map.IconOverlay;
import com.ellaza.meldeza.launcher.view.navi.controler.MapController;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

/**
 * The cross-hair at the map centre shown while the map is not locked to the car.
 */
public class CursorLineOverlay {
	/**
	 * Side in pixels of the square bitmap; both strokes cross at SIZE / 2f = 16.
	 */
	private static final int SIZE = 32;
	private Context mContext;
	private IconOverlay mCursor;
	/**
	 * true while the icon is added to the controller; it keeps drawLine from adding it twice and
	 * lets clean remove only what was added.
	 */
	private boolean isShown;

	public CursorLineOverlay(Context context) {
		mContext = context;
	}

	/**
	 * Builds the bitmap on first use and caches it, so later calls return the same IconOverlay the
	 * controller holds; pivot 0.5, 0.5 puts the crossing point, not the corner, on the map
	 * position.
	 */
	private IconOverlay getCursor() {
		if (mCursor == null) {
			Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xff1e88e5);
			paint.setStrokeWidth(3);
			canvas.drawLine(SIZE / 2f, 0, SIZE / 2f, SIZE, paint);
			canvas.drawLine(0, SIZE / 2f, SIZE, SIZE / 2f, paint);
			mCursor = new IconOverlay(bitmap, true);
			mCursor.setPivot(0.5f, 0.5f);
		}
		return mCursor;
	}

	/** Puts the cross-hair on the current map centre. */
	public void drawLine() {
		MapController controller = NaviManager.getNaviManager().getMapController();
		if (controller == null) {
			return;
		}
		IconOverlay cursor = getCursor();
		cursor.setPosition(controller.getMapCenter());
		if (!isShown) {
			controller.addOverlay(cursor);
			isShown = true;
		}
	}

	public void clean() {
		MapController controller = NaviManager.getNaviManager().getMapController();
		if (isShown && controller != null) {
			controller.removeOverlay(mCursor);
		}
		// Reset even with no controller, so the next drawLine adds the icon again.
		isShown = false;
	}
}
