/*
 * Paints a download row's background: a translucent white layer over the whole bounds, then a blue
 * bar from the left edge as wide as the progress percentage. updataProgress only stores the
 * clamped value; the bar changes on the next draw, so the owner must get the view redrawn.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fgfda.android.launcher.R;

/**
 * Background of a downloading row: the done part (0..100 %) filled from the left.
 */
public class DownloadProgressDrawable extends Drawable {
	private Paint mBackPaint = new Paint();
	private Paint mProgressPaint = new Paint();
	private int mProgress;

	public DownloadProgressDrawable(Context context) {
		mBackPaint.setColor(0x33ffffff);
		mProgressPaint.setColor(context.getResources().getColor(R.color.text_blue));
	}

	public void updataProgress(int progress) {
		// Values are clamped to 0..100, so 130 draws a full bar and -5 draws none.
		mProgress = Math.max(0, Math.min(100, progress));
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		canvas.drawRect(bounds, mBackPaint);
		// Multiplying before dividing keeps integer precision. For example, width 300 at 45 %
		// gives 300*45/100 = 135 px, whereas 45/100 would round down to 0 first.
		int right = bounds.left + bounds.width() * mProgress / 100;
		canvas.drawRect(bounds.left, bounds.top, right, bounds.bottom, mProgressPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the progress paint takes the alpha; the background keeps its own 0x33 alpha.
		mProgressPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mProgressPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because the background colour is partly transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
