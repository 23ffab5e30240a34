/*
 * Builds two image buttons in a horizontal row, zoom-out left of zoom-in, that step the attached
 * MapView's renderer by one level per tap. Their images are state lists built from APK assets.
 * updateZoomLevel enables each button only while the level is inside the renderer's range, so the
 * disabled image shows at either end.
 */
package com.ellaza.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.mapdal.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * The map's built-in zoom buttons: zoom in and zoom out, each off at its end of the renderer's
 * zoom range.
 */
public class ZoomView extends LinearLayout {
	private static final String TAG = "[ZoomView]";
	/** Values of the background state arrays. */
	private static final int STATE_PRESSED = 0;
	private static final int STATE_DISABLED = 1;
	private static final int STATE_NORMAL = 2;

	private MapView mMapView = null;
	private final ImageView mZoomIn;
	private final ImageView mZoomOut;

	public ZoomView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mZoomOut = new ImageView(context);
		mZoomIn = new ImageView(context);
		addView(mZoomOut);
		addView(mZoomIn);
		mZoomIn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps, like updateZoomLevel, do nothing until setMapView is called and the map
				// view has a renderer.
				if (mMapView != null && mMapView.getMapRenderer() != null) {
					mMapView.getMapRenderer().zoomIn(1.0f);
				}
			}
		});
		mZoomOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMapView != null && mMapView.getMapRenderer() != null) {
					mMapView.getMapRenderer().zoomOut(1.0f);
				}
			}
		});
	}

	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}

	/** @param assets images in the APK assets; states their states (0 pressed, 1 disabled, 2 normal) */
	public void setZoomInBackground(String[] assets, int[] states) {
		mZoomIn.setImageDrawable(makeStateDrawable(assets, states));
	}

	public void setZoomOutBackground(String[] assets, int[] states) {
		mZoomOut.setImageDrawable(makeStateDrawable(assets, states));
	}

	/** Turns the buttons off at the ends of the zoom range. */
	public void updateZoomLevel(float level) {
		if (mMapView == null || mMapView.getMapRenderer() == null) {
			return;
		}
		Vector2DF range = mMapView.getMapRenderer().getZoomLevelRange();
		// Example: with range (3, 18), level 18 turns zoom-in off and leaves zoom-out on, and
		// level 3 does the opposite.
		mZoomIn.setEnabled(level < range.getY());
		mZoomOut.setEnabled(level > range.getX());
	}

	private Drawable makeStateDrawable(String[] assets, int[] states) {
		StateListDrawable drawable = new StateListDrawable();
		// Assets and states are paired by index, extra entries in the longer array are ignored,
		// and an asset that fails to load is skipped.
		for (int i = 0; i < assets.length && i < states.length; i++) {
			Drawable d = loadAsset(assets[i]);
			if (d == null) {
				continue;
			}
			// StateListDrawable uses the first entry that matches in add order, and the empty
			// state set matches anything, so a normal image listed before the pressed or disabled
			// one hides them; other state values add nothing.
			switch (states[i]) {
			case STATE_PRESSED:
				drawable.addState(new int[] { android.R.attr.state_pressed }, d);
				break;
			case STATE_DISABLED:
				drawable.addState(new int[] { -android.R.attr.state_enabled }, d);
				break;
			case STATE_NORMAL:
				drawable.addState(new int[] {}, d);
				break;
			}
		}
		return drawable;
	}

	private Drawable loadAsset(String asset) {
		try {
			InputStream in = getContext().getAssets().open(asset);
			try {
				return new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.w(TAG, "[loadAsset] " + asset + " not found");
			return null;
		}
	}
}
