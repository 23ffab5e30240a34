package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Location source on top of the platform LocationManager: the option's priority picks GPS and/or
 * network, each with its own interval, and every fix is passed to all listeners on the main
 * thread. With setForbidNetLocBack(true) a network fix is dropped while GPS has given a fix
 * within the last network interval.
 */
public class LocationClient {
	private static final String TAG = "LocationClient";

	private final LocationManager mLocationManager;
	private final ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean isForbidNetLocBack;
	private boolean isStarted;
	private long mLastGpsTime;
	private boolean isDebug;
	private String mDebugPath;

	private final LocationListener mInnerListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			dispatch(location);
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

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setForbidNetLocBack(boolean forbid) {
		isForbidNetLocBack = forbid;
	}

	public void setOption(LocationClientOption option) {
		mOption = option;
	}

	public LocationClientOption getOption() {
		return mOption;
	}

	public void addListener(LocationListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void removeListener(LocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void removeAllListener() {
		synchronized (mListeners) {
			mListeners.clear();
		}
	}

	/** When enabled, every fix is appended to a file in path. */
	public void enableDebug(boolean debug, String path) {
		isDebug = debug;
		mDebugPath = path;
	}

	public void start() {
		if (isStarted) {
			return;
		}
		isStarted = true;
		int priority = mOption.getPriority();
		if ((priority & LocationClientOption.SOURCE_GPS) != 0) {
			request(LocationManager.GPS_PROVIDER, mOption.getScanSpanGPS());
		}
		if ((priority & LocationClientOption.SOURCE_NETWORK) != 0) {
			request(LocationManager.NETWORK_PROVIDER, mOption.getScanSpanNetWork());
		}
	}

	public void stop() {
		if (!isStarted) {
			return;
		}
		isStarted = false;
		mLocationManager.removeUpdates(mInnerListener);
	}

	public void reStart() {
		stop();
		start();
	}

	public boolean isStarted() {
		return isStarted;
	}

	private void request(String provider, long interval) {
		try {
			if (mLocationManager.getProvider(provider) != null) {
				mLocationManager.requestLocationUpdates(provider, interval, 0, mInnerListener,
						Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission for " + provider);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "no provider " + provider);
		}
	}

	private void dispatch(Location location) {
		long now = System.currentTimeMillis();
		if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
			mLastGpsTime = now;
		} else if (isForbidNetLocBack && now - mLastGpsTime < mOption.getScanSpanNetWork()) {
			return;
		}
		if (isDebug) {
			writeDebug(location);
		}
		ArrayList<LocationListener> listeners;
		synchronized (mListeners) {
			listeners = new ArrayList<LocationListener>(mListeners);
		}
		for (LocationListener l : listeners) {
			l.onLocationChanged(location);
		}
	}

	private void writeDebug(Location location) {
		if (mDebugPath == null) {
			return;
		}
		File dir = new File(mDebugPath);
		dir.mkdirs();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(dir, "location_" + day + ".txt"), true);
			writer.write(location.getTime() + "," + location.getProvider() + ","
					+ location.getLatitude() + "," + location.getLongitude() + ","
					+ location.getAccuracy() + "\n");
		} catch (IOException e) {
			Log.e(TAG, "debug write failed: " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
