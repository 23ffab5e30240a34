package com.ellaza.android.statistics.api;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * Usage statistics: set up with prestrain, started with readyToStatistic; page start/end pairs
 * give the time spent on each page. No statistics server is configured, so the events are
 * written to the log.
 */
public class MapbarMobStat {
	private static final String TAG = "MapbarMobStat";

	private static String sAppKey;
	private static String sChannel;
	private static boolean isReady;
	private static final HashMap<String, Long> sPageStart = new HashMap<String, Long>();

	public static void prestrain(Context context, String appKey, String channel, String secret) {
		sAppKey = appKey;
		sChannel = channel;
	}

	public static void readyToStatistic(Context context) {
		isReady = sAppKey != null;
		Log.i(TAG, "ready=" + isReady + " channel=" + sChannel);
	}

	public static void onPageStart(Context context, String pageName) {
		if (isReady) {
			synchronized (sPageStart) {
				sPageStart.put(pageName, SystemClock.elapsedRealtime());
			}
		}
	}

	public static void onPageEnd(Context context, String pageName) {
		if (isReady) {
			Long start;
			synchronized (sPageStart) {
				start = sPageStart.remove(pageName);
			}
			if (start != null) {
				Log.i(TAG, "page " + pageName + " " + (SystemClock.elapsedRealtime() - start) + " ms");
			}
		}
	}

	public static void onKill(Context context) {
		isReady = false;
		synchronized (sPageStart) {
			sPageStart.clear();
		}
	}
}
