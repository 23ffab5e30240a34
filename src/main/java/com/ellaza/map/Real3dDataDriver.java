/*
 * Forwards navigation events and car positions to native code through static native methods, using
 * one lazily created shared instance. Nothing reaches native code until init has run nativeInit
 * and set mIsInited; before that, each forwarding method only logs and returns. A route can be
 * handed over either as Java arrays read from a Real3dRoute or as a native handle. A car position
 * can be given as an NdsPoint or a PointD, and a PointD is converted to NdsPoint first.
 */
package com.ellaza.map;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NdsPoint;
import com.ellaza.mapdal.PointD;
import com.ellaza.navi.Real3dRoute;
import com.ellaza.navi.RouteBase;

public class Real3dDataDriver {
	
	private static final String TAG = "[Real3dDataDriver]";
	
	/**
	 * Holder idiom: the JVM builds instance only when getInstance first touches this class, and
	 * class initialization makes that creation happen once even across threads.
	 */
	private static class SingletonHolder {
        public static Real3dDataDriver instance = new Real3dDataDriver();
    }

    public static Real3dDataDriver getInstance() {
        return SingletonHolder.instance;
    }

    private Real3dDataDriver() {
    }
    
    /**
     * Only init sets this, and nothing clears it, so nativeInit runs at most once for the single
     * instance.
     */
    private boolean mIsInited = false;
    
    /**
     * Protected, so callers outside this package and its subclasses cannot start the native side;
     * a repeated call only logs.
     */
    protected void init() {
    	if (!mIsInited) {
    		nativeInit();
    		mIsInited = true;
		} else {
			Logger.d(TAG, "[init] Real3dDataDriver has Inited");
		}
	}
    
    /**
     * route must not be null because its getters are called with no check; startSim is passed
     * through unchanged.
     */
    public void newRouteTakenWithNaviInfo(Real3dRoute route, boolean startSim) {
    	if (!mIsInited) {
			Logger.w(TAG, "[newRouteTakenWithNaviInfo] UNINITAILIZED");
			return;
		}
    	Logger.i(TAG, "[newRouteTakenWithNaviInfo]");
    	
    	// The arguments are positional and must match the native signature order exactly: the
    	// parallel link arrays come first, then the point coordinate arrays, then the version
    	// code.
    	nativeNewRouteTakenWithNaviData(
    			route.getTotalPointNum(),
				route.getLinkIds(),
				route.getLinkDirs(),
				route.getLinkLengths(),
				route.getLinkShapePointNums(),
				route.getPointX(),
				route.getPointY(),
				route.getVersionCode(),
				startSim
		);
	}
    
    /**
     * Takes an existing native route as a raw long handle, so no Java arrays are built, unlike
     * newRouteTakenWithNaviInfo.
     */
    public void newRouteTakenWithBase(long routeBase) {
    	if (!mIsInited) {
			Logger.d(TAG, "[newRouteTakenWithBase] UNINITAILIZED");
			return;
		}
    	Logger.i(TAG, "[newRouteTakenWithBase] routeBase:" + routeBase);
    	nativeNewRouteTakenWithBase(routeBase);
	}
    
    public void naviBegan() {
    	if (!mIsInited) {
			Logger.d(TAG, "[naviBegan] UNINITAILIZED");
			return;
		}
    	Logger.i(2, TAG, "[naviBegan]");
    	nativeNaviBegan();
	}
    
    public void naviEnded() {
    	if (!mIsInited) {
			Logger.d(TAG, "[naviEnded] UNINITAILIZED");
			return;
		}
    	Logger.i(2, TAG, "[naviEnded]");
    	nativeNaviEnded();
	}
    
    public void routeRemoved() {
    	if (!mIsInited) {
			Logger.d(TAG, "[routeRemoved] UNINITAILIZED");
			return;
		}
    	Logger.i(2, TAG, "[routeRemoved]");
    	nativeRouteRemoved();
	}
    
    public void simNaviPaused() {
    	if (!mIsInited) {
			Logger.d(TAG, "[simNaviPaused] UNINITAILIZED");
			return;
		}
    	Logger.i(2, TAG, "[simNaviPaused]");
    	nativeSimNaviPaused();
	}
    
    public void simNaviReset() {
    	if (!mIsInited) {
			Logger.d(TAG, "[simNaviReset] UNINITAILIZED");
			return;
		}
    	Logger.i(2, TAG, "[simNaviReset]");
    	nativeSimNaviReset();
	}
    
    public void rerouteWillBegin() {
    	if (!mIsInited) {
			Logger.d(TAG, "[rerouteWillBegin] UNINITAILIZED");
			return;
		}
    	Logger.i(2, TAG, "[rerouteWillBegin]");
    	nativeRerouteWillBegin();
	}
    
	public void tiUpdated(RouteBase routeBase) {
		if (!mIsInited) {
			Logger.d(TAG, "[tiUpdated] UNINITAILIZED");
			return;
		}
		Logger.i(TAG, "[tiUpdated]" + routeBase);
		
		// Only the native handle inside routeBase is passed, so routeBase must not be null.
		nativeTiUpdated(routeBase.getRouteBase());
	}
	
	public void carPositionChanged(NdsPoint point, float speed, int sessionId) {
		if (!mIsInited) {
			Logger.d(TAG, "[carPositionChanged] UNINITAILIZED");
			return;
		}
		
		Logger.i(2, TAG, "[carPositionChanged]");
		// NdsPoint fields already fit the native int coordinates, so they are passed without
		// conversion.
		nativeCarPositionChanged(point.x, point.y, speed, sessionId);
		
	}
	
	public void carPositionChanged(PointD point, float speed, int sessionId) {
		if (!mIsInited) {
			Logger.d(TAG, "[carPositionChanged] UNINITAILIZED");
			return;
		}
		
		Logger.i(2, TAG, "[carPositionChanged]");
		
		// Converting through the NdsPoint constructor gives the native call the same integer
		// coordinate form that the NdsPoint overload passes.
		NdsPoint pt = new NdsPoint(point);
		
		nativeCarPositionChanged(pt.x, pt.y, speed, sessionId);
	}
	
	/**
	 * These are static and bound by name to the loaded native library; calling one before that
	 * library is loaded fails with UnsatisfiedLinkError.
	 */
	private static native void nativeInit();
	private static native void nativeNewRouteTakenWithNaviData(
			int totalPointNum,
			long linkIds[], boolean linkDirs[],
			int linkLengths[], int linkShapePointNums[],
			int pointX[], int pintY[],
			String versionCode,
			boolean startSim);
	private static native void nativeNewRouteTakenWithBase(long routeBase);
	private static native void nativeNaviBegan();
	private static native void nativeNaviEnded();
	private static native void nativeRouteRemoved();
	private static native void nativeSimNaviPaused();
	private static native void nativeSimNaviReset();
	private static native void nativeRerouteWillBegin();
	private static native void nativeTiUpdated(long routeBase);
	private static native void nativeCarPositionChanged(int pointX, int pintY, float speed, int sessionId);
}
