package com.ellaza.android.ingest.util;

/** Log switch of the data collection module. */
public class LogUtil {
	static boolean isDebug = false;

	public static void setDebug(boolean debug) {
		isDebug = debug;
	}
}
