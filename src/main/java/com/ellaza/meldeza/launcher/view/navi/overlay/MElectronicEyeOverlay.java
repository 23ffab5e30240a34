package com.ellaza.meldeza.launcher.view.navi.overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.ellaza.map.IconOverlay;
import com.ellaza.meldeza.launcher.view.navi.controler.MapController;

import java.util.ArrayList;
import java.util.List;

/**
 * Icons of the traffic cameras ("electronic eyes") met during guidance.
 */
public class MElectronicEyeOverlay {
	private static final int SIZE = 24;
	private MapController mMapController;
	private List<IconOverlay> mEyes = new ArrayList<IconOverlay>();
	private Bitmap mEyeBitmap;

	public MElectronicEyeOverlay(MapController mapController) {
		mMapController = mapController;
	}

	private Bitmap getEyeBitmap() {
		if (mEyeBitmap == null) {
			mEyeBitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mEyeBitmap);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xffe53935);
			canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
			paint.setColor(0xffffffff);
			canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 5f, paint);
		}
		return mEyeBitmap;
	}

	/** Shows a camera at the point. */
	public void addEye(Point position) {
		IconOverlay eye = new IconOverlay(getEyeBitmap(), true);
		eye.setPosition(position);
		mEyes.add(eye);
		mMapController.addOverlay(eye);
	}

	public void clear() {
		for (IconOverlay eye : mEyes) {
			mMapController.removeOverlay(eye);
		}
		mEyes.clear();
	}
}
