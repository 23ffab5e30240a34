package com.ellaza.meldeza.launcher.view.navi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;

import java.io.File;

/**
 * Navigation text and device helpers; the km formatting and request signing helpers are Tools'.
 */
public class Utils extends Tools {

	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	/** True when a network connection is up. */
	public static boolean checkNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Distance in metres as "850米" or "1.2公里". */
	public static String formatDis(int meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		int tenths = Math.round(meters / 100f);
		if (tenths % 10 == 0) {
			return tenths / 10 + "公里";
		}
		return tenths / 10.0 + "公里";
	}

	/** Speed in m/s as whole km/h. */
	public static String formatKMH(int metersPerSecond) {
		return Math.round(metersPerSecond * 3.6f) + "km/h";
	}

	/** Distance to a turn as "80m", "1.2km"... */
	public static String getTurnDis(int meters) {
		if (meters < 0) {
			meters = 0;
		}
		return formatKMen(meters);
	}

	/**
	 * Compass direction of a heading in degrees (0 north, clockwise), e.g. 90 gives "东".
	 */
	public static String getHeading(int degree) {
		String[] names = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };
		int d = ((degree % 360) + 360) % 360;
		return names[((d + 22) / 45) % 8];
	}

	/** Free bytes on the volume holding path; the nearest existing parent is used. */
	public static long getSdcardAvailableSize(String path) {
		File file = new File(path);
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		if (file == null) {
			return 0;
		}
		StatFs statFs = new StatFs(file.getPath());
		return statFs.getAvailableBytes();
	}
}
