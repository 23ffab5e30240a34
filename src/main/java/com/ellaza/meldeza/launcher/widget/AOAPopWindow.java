package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.widget.PopupWindow;

/** Popup window of the app's views; focusable so a touch outside closes it. */
public class AOAPopWindow extends PopupWindow {

	public AOAPopWindow(Context context) {
		super(context);
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
