package com.ellaza.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ellaza.mapdal.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * The map's built-in compass: its image turns so that it points to north.
 */
public class CompassView extends ImageView {
	private static final String TAG = "[CompassView]";
	private MapView mMapView = null;

	public CompassView(Context context) {
		super(context);
	}

	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}

	/** @param asset the compass image in the APK assets */
	public void setBackground(String asset) {
		try {
			InputStream in = getContext().getAssets().open(asset);
			try {
				setImageBitmap(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.w(TAG, "[setBackground] " + asset + " not found");
		}
	}

	/** @param heading the map's heading, degrees clockwise from north */
	public void updateHeading(float heading) {
		setRotation(-heading);
	}
}
