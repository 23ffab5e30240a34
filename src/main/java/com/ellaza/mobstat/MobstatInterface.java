package com.ellaza.mobstat;

import android.content.Context;
import android.util.Log;

/** Entry of the data collection module: a debug switch and a one-time init. */
public class MobstatInterface {
	private static final String TAG = "Mobstat";
	private static boolean isDebug = false;
	private static Context sContext;

	public static void setDebug(boolean debug) {
		isDebug = debug;
	}

	public static void init(Context context) {
		if (sContext == null) {
			sContext = context;
			if (isDebug) {
				Log.d(TAG, "init " + context.getPackageName());
			}
		}
	}
}
