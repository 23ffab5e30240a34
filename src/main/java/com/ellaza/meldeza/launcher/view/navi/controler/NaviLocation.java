package com.ellaza.meldeza.launcher.view.navi.controler;

import android.content.Context;
import android.location.Location;

import com.ellaza.meldeza.launcher.LogManager;

/**
 * Takes location fixes from outside (phone GPS or network) and hands them to NaviManager. A fix
 * older than the last one used is dropped.
 */
public class NaviLocation {
	private static final String TAG = "NaviLocation";
	private Context mContext;
	private long mLastFixTime;

	public NaviLocation(Context context) {
		mContext = context;
	}

	public void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		if (location.getTime() != 0 && location.getTime() < mLastFixTime) {
			LogManager.d(TAG, "stale fix dropped: " + location);
			return;
		}
		mLastFixTime = location.getTime();
		NaviManager.getNaviManager().onLocationChanged(location);
	}
}
