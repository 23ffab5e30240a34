package com.ellaza.navi;

import android.graphics.Point;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * Offline search of car dealers / service shops by brand around a point. queryByBrand runs the
 * search; getResultNumber and getResults read its results.
 */
public class FourServices {
	private static final String TAG = "[FourServices]";

	private boolean mInited = false;

	private FourServices() {
	}

	private static class InstanceHolder {
		private static final FourServices instance = new FourServices();
	}

	public static FourServices getInstance() {
		return InstanceHolder.instance;
	}

	public void init() throws InitializationException {
		if (!NativeEnv.isInited()) {
			throw new InitializationException("NativeEnv is not initialized, so that FourServices cann't be initialized!");
		}
		if (!mInited) {
			synchronized (NativeEnv.SyncObject) {
				nativeInit();
			}
			mInited = true;
		} else {
			Logger.e(TAG, "[init] -> Has been initialized somewhere!");
		}
	}

	/**
	 * @param center map point to search around
	 * @param cityId WorldManager id of the city whose data is searched
	 * @param brand brand name, e.g. a car make
	 * @param radius metres
	 */
	public void queryByBrand(Point center, int cityId, String brand, int radius) {
		if (mInited) {
			Logger.i(8, TAG, "[queryByBrand] brand = " + brand + ", cityId = " + cityId + ", radius = " + radius);
			synchronized (NativeEnv.SyncObject) {
				nativeQueryByBrand(center.x, center.y, cityId, brand, radius);
			}
		} else {
			Logger.e(TAG, "[queryByBrand] -> Uninitialized!");
		}
	}

	public int getResultNumber() {
		int number = 0;
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				number = nativeGetResultNumber();
			}
		} else {
			Logger.e(TAG, "[getResultNumber] -> Uninitialized!");
		}
		return number;
	}

	/** Results start..start+number-1 of the last query, nearest first. */
	public FourServicesInfo[] getResults(int start, int number) {
		FourServicesInfo[] results = null;
		if (mInited) {
			synchronized (NativeEnv.SyncObject) {
				results = nativeGetResults(start, number);
			}
		} else {
			Logger.e(TAG, "[getResults] -> Uninitialized!");
		}
		return results;
	}

	private static native void nativeInit();

	private static native void nativeQueryByBrand(int x, int y, int cityId, String brand, int radius);

	private static native int nativeGetResultNumber();

	private static native FourServicesInfo[] nativeGetResults(int start, int number);
}
