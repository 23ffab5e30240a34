package com.ellaza.meldeza.launcher.util;

import android.widget.TextView;

/**
 * Keyboard helpers.
 */
public class KeyboardUtils {

	/**
	 * Views tapped while typing (tabs beside a search field) must not take the focus, so the
	 * input stays open on the field.
	 */
	public static void setFilterViews(TextView view) {
		view.setFocusable(false);
		view.setFocusableInTouchMode(false);
	}
}
