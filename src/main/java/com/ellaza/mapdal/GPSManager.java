/*
 * Passes Android location data to the engine's native GPS layer, with all state held in static
 * fields. init stores the LocationManager. open and close toggle an opened flag and report it to
 * the engine; when useJNaviCoreImp(true) was set before open, open also registers a listener whose
 * fixes go through updateGPSInfo. Fixes and satellite lists from any source are converted to the
 * engine's units and handed to native methods, each call made while holding NativeEnv.SyncObject.
 * The speed-zero policy, experience accuracy and GPS log flags are also kept here, so their
 * getters need no native call.
 */
package com.ellaza.mapdal;

import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The Java side of the engine's GPS: passes fixes and satellites to the engine and, when the
 * engine's own implementation is used, listens to the location providers itself.
 */
final class GPSManager {
	private static final String TAG = "[GPSManager]";

	/**
	 * Null until init and after cleanup; open and isEnabled check for null before using it.
	 */
	private static LocationManager mLocationManager = null;
	/**
	 * Only open reads this, so changing it while opened takes effect at the next open.
	 */
	private static boolean mUseJNaviCoreImp = false;
	/**
	 * Makes repeated open or close calls do nothing, so the engine is told only when the state
	 * actually changes.
	 */
	private static boolean mOpened = false;
	/**
	 * Read only by open; enableNetworkLocation reopens when already opened, so the network
	 * provider is added or dropped at once.
	 */
	private static boolean mNetworkLocation = false;
	private static boolean mUseGpsLog = false;
	private static boolean mSpeedZeroPolicy = false;
	private static boolean mExperienceAccuracy = false;

	private static final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateGPSInfo(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private GPSManager() {
	}

	static void init(LocationManager locationManager) {
		mLocationManager = locationManager;
	}

	static void cleanup() {
		close();
		mLocationManager = null;
	}

	/** true: this class listens to the providers after open(); false: fixes come from outside. */
	static void useJNaviCoreImp(boolean use) {
		mUseJNaviCoreImp = use;
	}

	static boolean isEnabled() {
		return mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	static void open() {
		if (mOpened) {
			return;
		}
		// The flag is set and the engine is told "opened" even when no listener was registered (no
		// manager, the Java implementation not chosen, or a failed request).
		mOpened = true;
		if (mUseJNaviCoreImp && mLocationManager != null) {
			try {
				// Asks for updates at most every 1000 ms with no minimum distance, and delivers
				// them on the main looper rather than the caller's thread.
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener,
						Looper.getMainLooper());
				if (mNetworkLocation) {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0,
							mLocationListener, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				// A missing location permission is logged and not rethrown, so open still
				// completes.
				Logger.e(TAG, "[open] no location permission: " + e.getMessage());
			} catch (IllegalArgumentException e) {
				Logger.e(TAG, "[open] " + e.getMessage());
			}
		}
		synchronized (NativeEnv.SyncObject) {
			nativeSetOpened(true);
		}
	}

	static void close() {
		if (!mOpened) {
			return;
		}
		mOpened = false;
		if (mLocationManager != null) {
			// Removes the listener from every provider it was registered with.
			mLocationManager.removeUpdates(mLocationListener);
		}
		synchronized (NativeEnv.SyncObject) {
			nativeSetOpened(false);
		}
	}

	static boolean isOpened() {
		return mOpened;
	}

	static void enableNetworkLocation(boolean enable) {
		mNetworkLocation = enable;
		if (mOpened) {
			// Reopening re-registers the providers so the new network setting takes effect.
			close();
			open();
		}
	}

	/** Passes a fix: map point (degrees x 1e5), metres, km/h, degrees, UTC ms. */
	static void updateGPSInfo(Location location) {
		if (location == null) {
			return;
		}
		if (mUseGpsLog) {
			Logger.i(TAG, "[updateGPSInfo] " + location);
		}
		// Map units are degrees x 1e5, rounded; for example longitude 116.397 becomes 11639700.
		int x = (int) Math.round(location.getLongitude() * 100000);
		int y = (int) Math.round(location.getLatitude() * 100000);
		// Location gives speed in m/s, and x 3.6 converts it to km/h, so 10 m/s becomes 36 km/h; a
		// fix without a speed passes 0.
		float speed = location.hasSpeed() ? location.getSpeed() * 3.6f : 0f;
		// -1 marks a missing bearing or accuracy, a value outside their real ranges.
		float bearing = location.hasBearing() ? location.getBearing() : -1f;
		float accuracy = location.hasAccuracy() ? location.getAccuracy() : -1f;
		// Only fixes from the GPS provider pass true; network and other providers pass false.
		boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
		synchronized (NativeEnv.SyncObject) {
			nativeUpdateGpsInfo(gps, x, y, (float) location.getAltitude(), speed, bearing, accuracy,
					location.getTime());
		}
	}

	static void updateSatelliteStatus(Iterable<GpsSatellite> satellites) {
		ArrayList<MapbarGpsSatellite> list = new ArrayList<MapbarGpsSatellite>();
		for (GpsSatellite s : satellites) {
			// Copies each Android satellite into the engine's own satellite type.
			list.add(new MapbarGpsSatellite(s.getPrn(), s.getSnr(), s.getAzimuth(), s.getElevation(), s.usedInFix()));
		}
		updateSatelliteStatus(list);
	}

	static void updateSatelliteStatus(ArrayList<MapbarGpsSatellite> satellites) {
		synchronized (NativeEnv.SyncObject) {
			// The list becomes an array for the native call; an empty list passes an empty array.
			nativeUpdateSatellites(satellites.toArray(new MapbarGpsSatellite[satellites.size()]));
		}
	}

	/** When on, a fix with speed 0 keeps the last heading. */
	static void enableSpeedZeroPolicy(boolean enable) {
		mSpeedZeroPolicy = enable;
		synchronized (NativeEnv.SyncObject) {
			nativeEnableSpeedZeroPolicy(enable);
		}
	}

	static boolean isSpeedZeroPolicyEnabled() {
		return mSpeedZeroPolicy;
	}

	/** @param time milliseconds without a fix before the signal counts as lost */
	static void setSignalLostDelay(int time) {
		synchronized (NativeEnv.SyncObject) {
			nativeSetSignalLostDelay(time);
		}
	}

	static void useExperienceAccuracy(boolean enable) {
		mExperienceAccuracy = enable;
		synchronized (NativeEnv.SyncObject) {
			nativeUseExperienceAccuracy(enable);
		}
	}

	static boolean isUsingExperienceAccuracy() {
		return mExperienceAccuracy;
	}

	static void useGpsLog(boolean enable) {
		mUseGpsLog = enable;
	}

	static boolean isUsingGpsLog() {
		return mUseGpsLog;
	}

	private static native void nativeSetOpened(boolean opened);

	private static native void nativeUpdateGpsInfo(boolean fromGps, int x, int y, float altitude, float speed,
			float ori, float accuracy, long time);

	private static native void nativeUpdateSatellites(MapbarGpsSatellite[] satellites);

	private static native void nativeEnableSpeedZeroPolicy(boolean enable);

	private static native void nativeSetSignalLostDelay(int time);

	private static native void nativeUseExperienceAccuracy(boolean enable);
}
