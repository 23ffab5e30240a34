package com.ellaza.meldeza.launcher.view.navi.controler;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ellaza.mapdal.GpsTracker;
import com.ellaza.meldeza.launcher.LogManager;

/**
 * Takes location fixes from outside (phone GPS or network) and hands them to NaviManager and to the
 * engine's GPS tracker, which guides along the taken route with them. A fix older than the last
 * one used is dropped.
 */
public class NaviLocation {
	private static final String TAG = "NaviLocation";
	private Context mContext;
	private long mLastFixTime;

	public NaviLocation(Context context) {
		mContext = context;
		// Fixes come from outside (NaviSessionParams.useNaviCoreGPS is false), so the tracker does
		// not listen to the providers itself. A second init only logs.
		try {
			GpsTracker.getInstance().init((LocationManager) context.getSystemService(Context.LOCATION_SERVICE), false,
					false);
		} catch (Exception e) {
			LogManager.e(TAG, "GpsTracker init failed: " + e);
		}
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
		GpsTracker.getInstance().onLocationChanged(location);
		NaviManager.getNaviManager().onLocationChanged(location);
	}
}
