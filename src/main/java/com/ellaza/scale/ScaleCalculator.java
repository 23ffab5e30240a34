package com.ellaza.scale;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes designed for one screen (e.g. 1024x600 at density 1.5) to the device's screen.
 * Values passed in are pixels of the current device; the factor is the ratio of the device's
 * screen to the design screen, both measured in dp, landscape (long side against design width).
 * The type argument is accepted for the callers' signature; only one mode exists.
 */
public class ScaleCalculator {
	private static ScaleCalculator sInstance;

	private final float mFactor;

	private ScaleCalculator(Context context, int type, int designWidth, int designHeight,
			float designDensity) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float longDp = Math.max(dm.widthPixels, dm.heightPixels) / dm.density;
		float shortDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
		float designLongDp = Math.max(designWidth, designHeight) / designDensity;
		float designShortDp = Math.min(designWidth, designHeight) / designDensity;
		mFactor = Math.min(longDp / designLongDp, shortDp / designShortDp);
	}

	public static void init(Context context, int type, int designWidth, int designHeight,
			float designDensity) {
		sInstance = new ScaleCalculator(context, type, designWidth, designHeight, designDensity);
	}

	/** The instance made by init; null before init. */
	public static ScaleCalculator getInstance() {
		return sInstance;
	}

	public int scaleWidthOrHeight(int value) {
		return Math.round(value * mFactor);
	}
}
