package com.ellaza.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The map's built-in scale bar: a bar of a round distance (10 m ... 1000 km) at most
 * MAX_BAR_WIDTH pixels long, with its distance written above.
 */
public class ScaleView extends View {
	private static final int MAX_BAR_WIDTH = 150;
	private static final int[] DISTANCES = { 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000,
			100000, 200000, 500000, 1000000 };

	private MapView mMapView = null;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBarWidth = 0;
	private String mText = "";

	public ScaleView(Context context) {
		super(context);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStrokeWidth(3);
		mPaint.setTextSize(24);
	}

	public void setMapView(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * @param zoomLevel the map's zoom level; MapRenderer.zoomLevel2Scale gives its metres per
	 *            pixel
	 */
	public void updateScale(float zoomLevel) {
		float metersPerPixel = MapRenderer.zoomLevel2Scale(zoomLevel);
		if (metersPerPixel <= 0) {
			return;
		}
		int meters = DISTANCES[0];
		for (int d : DISTANCES) {
			if (d / metersPerPixel <= MAX_BAR_WIDTH) {
				meters = d;
			}
		}
		mBarWidth = Math.round(meters / metersPerPixel);
		mText = meters >= 1000 ? (meters / 1000) + "km" : meters + "m";
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MAX_BAR_WIDTH + 10, 50);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int y = getHeight() - 8;
		canvas.drawText(mText, 4, y - 10, mPaint);
		canvas.drawLine(4, y, 4 + mBarWidth, y, mPaint);
		canvas.drawLine(4, y - 8, 4, y, mPaint);
		canvas.drawLine(4 + mBarWidth, y - 8, 4 + mBarWidth, y, mPaint);
	}
}
