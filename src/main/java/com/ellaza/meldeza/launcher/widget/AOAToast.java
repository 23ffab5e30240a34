/*
 * Wraps one Android Toast, mapping a duration in milliseconds or a Toast constant onto the two
 * lengths Toast supports; show and cancel act on that toast.
 */
package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Short message shown over the app. The duration is given in milliseconds (2000, 3500) or as
 * Toast.LENGTH_SHORT/LENGTH_LONG.
 */
public class AOAToast {
	private static final int LONG_MS = 3500;

	private final Toast mToast;

	private AOAToast(Toast toast) {
		mToast = toast;
	}

	public static AOAToast makeText(Context context, CharSequence text, int duration) {
		return new AOAToast(Toast.makeText(context, text, toToastDuration(duration)));
	}

	public static AOAToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getString(resId), duration);
	}

	private static int toToastDuration(int duration) {
		// LENGTH_LONG is 1 and LENGTH_SHORT 0, so 1 and any value from 3500 up give LONG, while 0,
		// 2000 and every other value below 3500 give SHORT.
		if (duration == Toast.LENGTH_LONG || duration >= LONG_MS) {
			return Toast.LENGTH_LONG;
		}
		return Toast.LENGTH_SHORT;
	}

	public void show() {
		mToast.show();
	}

	public void cancel() {
		mToast.cancel();
	}
}
