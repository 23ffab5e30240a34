/*
 * Reads colours, drawables and strings from the application's resources, so callers need no
 * Activity or Context. Each call looks the value up again.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.graphics.drawable.Drawable;

import com.ellaza.meldeza.launcher.MainApplication;

/**
 * Resource look-ups for the offline data views.
 */
public class LayouteUtils {

	/**
	 * Resources.getColor throws NotFoundException for an unknown id.
	 */
	public static int getColorById(int id) {
		return MainApplication.getInstance().getResources().getColor(id);
	}

	public static Drawable getDrawable(int id) {
		return MainApplication.getInstance().getResources().getDrawable(id);
	}

	public static String getString(int id) {
		return MainApplication.getInstance().getResources().getString(id);
	}
}
