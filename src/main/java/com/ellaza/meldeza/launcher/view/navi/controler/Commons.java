package com.ellaza.meldeza.launcher.view.navi.controler;

import android.content.Context;
import android.os.Build;

/**
 * Screen metrics, engine paths and shared constants of the map module.
 */
public class Commons {
	public static int mWight;
	public static int mHeight;
	public static int densityDpi;
	/** Engine data folder, set by MapPage.initNivaEngine. */
	public static String naviPath;
	/** Added to the sensor azimuth: 0 portrait, 90/270 landscape. */
	public static int azimuthOffset = 0;
	public static float rollAngle = 0;
	public static int SDK_INT = Build.VERSION.SDK_INT;

	/** FilterObj actions of the map page. */
	public static final int SET_HOME = 1;
	public static final int SET_COM = 2;
	public static final int SET_FAV = 3;

	public static boolean isHighResolution;

	/**
	 * Records the map view size once it is known; a view wider than 1280 or taller than 720 counts
	 * as high resolution.
	 */
	public static void setHighResolution(Context context, int width, int height) {
		densityDpi = context.getResources().getDisplayMetrics().densityDpi;
		isHighResolution = width > 1280 || height > 720;
	}
}
