/*
 * Wraps a native route overlay created from a RouteBase's native handle. Each overlay built from a
 * RouteBase is recorded in a static list so releaseAll can release them all and then empty the
 * list. The style methods call native code only when the needed handles are nonzero, holding
 * NativeEnv.SyncObject; otherwise they log an error.
 */
package com.ellaza.map;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.navi.RouteBase;

import java.util.ArrayList;

public class RouteOverlay extends Overlay {

	private static final String TAG = "[RouteOverlay]";
	/**
	 * Shared by all instances; only the public constructor adds to it.
	 */
	private static ArrayList<RouteOverlay> mNeedReleasedRouteOverlays = new ArrayList<RouteOverlay>();

	public RouteOverlay(RouteBase routeBase) {
		super(nativeCreate(routeBase.getRouteBase()));
		mCreated = true;
		mNeedReleasedRouteOverlays.add(this);
		Logger.d(TAG, "[creator]" + this + ", routeBase = " + routeBase);
	}
	
	/**
	 * Overlays built here are not registered, so releaseAll skips them.
	 */
	private RouteOverlay(long handle) {
		super(handle);
	}

	public static void releaseAll() {
		Logger.i(TAG, "[releaseAll]");
		for (RouteOverlay routeOverlay : mNeedReleasedRouteOverlays) {
			if (routeOverlay != null) {
				routeOverlay.release();
			}
		}
		// Clearing after the loop leaves the list empty, so a second releaseAll releases nothing.
		mNeedReleasedRouteOverlays.clear();
	}

	public boolean selectStyleClass(String styleClass) {
		// A zero handle means there is no native object; the method then returns false without
		// calling native code.
		if (mHandle != 0) {
			Logger.i(2, TAG, "[selectStyleClass] -> styleClass = " + styleClass);
			synchronized (NativeEnv.SyncObject) {
				return nativeSelectStyleClass(mHandle, styleClass);
			}
		} else {
			Logger.e(TAG, "[selectStyleClass] -> Native object is NULL!");
			return false;
		}
	}
	
	public void setStyleLoader(RouteOverlayStyleLoader loader) {
		// Both handles must be nonzero, and loader must not be null since getHandle is called on
		// it directly.
		if ((loader.getHandle() != 0) && (mHandle != 0)) {
			Logger.i(2, TAG, "[setStyleLoader] " + mHandle);
			synchronized (NativeEnv.SyncObject) {
				nativeSetStyleLoader(mHandle, loader.getHandle());
			}
		}
		else {
			Logger.e(TAG, "[setStyleLoader] -> RouteOverlay or StyleLoader is NULL!");
		}
	}
	
	private native static long nativeCreate(long routeBase);
	private native static boolean nativeSelectStyleClass(long handle, String styleClass);
    private native static void nativeSetStyleLoader(long mHandle, long loader);
}
