/*
 * Wraps a GPS receiver layer as a process-wide singleton. init connects the system LocationManager
 * to GPSManager, picks its implementation and debug logging, then starts the native side, and
 * cleanup undoes this. A static initialized flag is checked by nearly every public method; when
 * init has not run, they log an error and return a default (false, none or null). Fixes and
 * satellite lists pass from the caller into GPSManager, while logging, switch choice, listeners
 * and the current GPS info go through native methods. init requires NativeEnv to be initialized
 * first.
 */
package com.ellaza.mapdal;

import android.location.GpsSatellite;
import android.location.Location;

import java.util.ArrayList;

/*
 * GpsTracker为SDK封装的GPS接收模块，以单例方式使用，使用前需先初始化。
 * */
public final class GpsTracker {
	private final static String TAG = "[GpsTracker]";
	/**
	 * Static, so the single instance shares it; set only after every step of init succeeds, and
	 * cleared at the start of cleanup.
	 */
	private static boolean mInited = false;
	
	/**
	 * Kept from init so isGpsProviderEnabled knows whether to ask GPSManager; cleanup does not
	 * reset it.
	 */
	private static boolean mUseJNaviCoreImp = false;
	
	private GpsTracker() {}
	
	/**
	 * Holder idiom: the instance is created on the first getInstance call, and class
	 * initialization makes that creation happen once even across threads.
	 */
	private static class SingletonHolder{
		public static final GpsTracker instance = new GpsTracker();
	}	
	
	public static GpsTracker getInstance() {
		return SingletonHolder.instance;
	}
	
	/**
	 * 
	 * @param locationManager 系统的定位服务管理器
	 * @param useJNaviCoreImp 是否使用JNaviCore中提供的GPS实现。
	 * @param useGpsDebugMode 是否开启GPS调试模式（开启时同时启用GPS日志）
	 * @throws Exception NativeEnv未初始化时抛出
	 */
	public void init(android.location.LocationManager locationManager, boolean useJNaviCoreImp, boolean useGpsDebugMode) throws Exception {
		// Checked before the duplicate-init test, so a missing NativeEnv throws even when the
		// tracker is already initialized.
		if (!NativeEnv.isInited()) {
			throw new InitializationException("NativeEnv is not initialized, so that " +
					"GpsTracker cann't be initialized!");
		}
		Logger.i(1, TAG, "[init] -> begin");
		// A second init is ignored with an error log; its arguments, including a different
		// useJNaviCoreImp, take no effect until cleanup runs.
		if (!mInited) {
			GPSManager.init(locationManager);
			
			mUseJNaviCoreImp = useJNaviCoreImp;
			GPSManager.useJNaviCoreImp(mUseJNaviCoreImp);
			if (useGpsDebugMode) {
				GPSManager.useGpsLog(true);
			}
			
			// Native init runs last and the flag is set after it, so if an earlier step throws,
			// the tracker stays uninitialized and gated methods keep refusing.
			nativeInit(useGpsDebugMode);
			mInited = true;
		} else {
			Logger.e(TAG, "[init] -> Has been initialized somewhere!");
		}
		Logger.i(1, TAG, "[init] -> end");
	}
	
	public void cleanup() {		
		if (mInited) {
			Logger.i(1, TAG, "[cleanup] -> begin");
			// The flag is cleared before native and GPSManager teardown, which run in reverse
			// order of init, so gated calls from this point on are rejected.
			mInited = false;
			nativeCleanup();
			GPSManager.cleanup();
			Logger.i(1, TAG, "[cleanup] -> end");
		} else {
			Logger.e(TAG, "[cleanup] -> Uninitialized!");
		}
	}
		
	/**
	 * Returns false both when uninitialized and when native logging does not start, so the result
	 * alone cannot tell these cases apart.
	 */
	public boolean startLogging(String fileName) {
		boolean isStartLogging = false;
		if (mInited) {
			isStartLogging = nativeStartLogging(fileName);
			Logger.i(1, TAG, "[startLogging] -> filename: " + fileName + ", start " + isStartLogging);
		} else {
			Logger.e(TAG, "[stringLogging] -> Uninitialized!");
		}
		return isStartLogging;
	}
	
	public boolean stopLogging() {
		boolean isStopLogging = false;
		if (mInited) {
			isStopLogging = nativeStopLogging();
			Logger.i(1, TAG, "[startLogging] -> stop " + isStopLogging);
		} else {
			Logger.e(TAG, "[stopLogging] -> Uninitialized!");
		}
		return isStopLogging;
	}
	
	/**
	 * Integer codes passed to setSwitchChoice and returned by getSwitchChoice; the nested class
	 * only holds constants.
	 */
	public class SwitchChoice {
		public static final int none = 0;
		public static final int mainRoad = 1;
		public static final int sideRoad = 2;
		public static final int upBridge = 3;
		public static final int downBridge = 4;
	}
	
	public boolean setSwitchChoice(int nSwitchChoice) {
		boolean isSetChoice = false;
		if (mInited) {
			isSetChoice = nativeSetSwitchChoice(nSwitchChoice); 
			Logger.i(1, TAG, "[setSwitchChoice] -> set to " + nSwitchChoice);
		} else {
			Logger.e(TAG, "[setSwitchChoice] -> Uninitialized!");
		}
		return isSetChoice;
	}
	
	public int getSwitchChoice() {
		// Uninitialized calls return this value, 0, which equals the none code, so the result
		// alone does not show whether the tracker was initialized.
		int currentChoice = SwitchChoice.none;
		if (mInited) {
			currentChoice = nativeGetSwtichChoice();
			Logger.i(1, TAG, "[getSwitchChoice] -> current choice is " + currentChoice);
		} else {
			Logger.e(TAG, "[setSwitchChoice] -> Uninitialized!");
		}
		return currentChoice;
	}
	
	/**
	 * Implemented by the caller and handed to native code through registerGpsTrackerListener.
	 */
	public interface GPSEventHandler {
		public void onGPSEvent(int eGPSEventID, Object ext);
	}
	
	public class GPSEvent {
		public static final int connected = 0;
		public static final int disconnected = 1;
		public static final int infoupdated = 2;
		public static final int switchBegin = 5;
		public static final int switchEnd = 6;
	}
	
	/**
	 * The handler and ext go to native code as given; before init or after cleanup nothing is
	 * registered and only an error is logged.
	 */
	public void registerGpsTrackerListener(GPSEventHandler gpsEventHandler, Object ext) {
		if (mInited) {			
			Logger.i(1, TAG, "[registerGpsTrackerListener]");
			nativeRegisterGpsTrackerListener(gpsEventHandler, ext);
		} else {
			Logger.e(TAG, "[registerGpsTrackerListener] -> Uninitialized!");
		}	
	}
	
	/**
	 * Takes no handler argument; like registration, it only logs an error when uninitialized.
	 */
	public void unregisterGpsTrackerListener() {
		if (mInited) {
			Logger.i(1, TAG, "[unregisterGpsTrackerListener]");
			nativeUnregisterGpsTrackerListener();
		} else {
			Logger.e(TAG, "[unregisterGpsTrackerListener] -> Uninitialized!");
		}	
	}
	
	public boolean isGpsProviderEnabled() {
		boolean enable = false;
		// Answers only when the JNaviCore implementation was chosen at init; otherwise it returns
		// false with a warning, leaving the provider check to the caller.
		if (mInited && mUseJNaviCoreImp) {
			enable = GPSManager.isEnabled();
			Logger.i(1, TAG, "[isGpsProviderEnabled] -> enable = " + enable);
		} else {
			if (!mInited) {
				Logger.e(TAG, "[isGpsProviderEnabled] -> Uninitialized!");
			} else {
				Logger.w(TAG, "[isGpsProviderEnabled] -> You need judge the GPS state by yourself!");
			}
		}
		return enable;
	}
	
	/**
	 * The caller forwards each platform fix here; before init the fix is dropped with only a log.
	 */
	public void onLocationChanged(Location location) {
		if (mInited) {
			Logger.i(1, TAG, "[onLocationChanged]");
			GPSManager.updateGPSInfo(location);
		} else {
			Logger.e(TAG, "[onLocationChanged] -> Uninitialized!");
		}
	}
	
	public void onSatelliteStatusChanged(Iterable<GpsSatellite> satellites) {
		if (mInited) {
			Logger.i(1, TAG, "[onSatelliteStatusChanged]");
			GPSManager.updateSatelliteStatus(satellites);
		} else {
			Logger.e(TAG, "[onSatelliteStatusChanged] -> Uninitialized!");
		}
	}
	
	/**
	 * Overload for the SDK's own satellite type; both overloads pass their list to
	 * GPSManager.updateSatelliteStatus.
	 */
	public void onSatelliteStatusChanged(ArrayList<MapbarGpsSatellite> satellites) {
		if (mInited) {
			Logger.i(1, TAG, "[onSatelliteStatusChanged]");
			GPSManager.updateSatelliteStatus(satellites);
		} else {
			Logger.e(TAG, "[onSatelliteStatusChanged] -> Uninitialized!");
		}
	}
	
	/**
	 * true calls GPSManager.open and false calls GPSManager.close; isGpsEnabled reads the result
	 * back through GPSManager.isOpened.
	 */
	public void enableGps(boolean enable) {
		if (mInited) {
			Logger.i(1, TAG, "[enableGps] -> enable = " + enable);
			if (enable) {
				GPSManager.open();
			} else {
				GPSManager.close();
			}
		} else {
			Logger.e(TAG, "[enableGps] -> Uninitialized!");
		}
	}
	
	public boolean isGpsEnabled() {
		boolean enable = false;
		if (mInited) {
			enable = GPSManager.isOpened();
			Logger.i(1, TAG, "[isGpsEnabled] -> enable = " + enable);
		} else {
			Logger.e(TAG, "[isGpsEnabled] -> Uninitialized!");
		}
		return enable;
	}

	/**
	 * 启用或者关闭速度为0的策略。
	 * 
	 * @param enable 是否使用速度为0的策略。
	 */
	public void enableSpeedZeroPolicy(boolean enable) {
		if (mInited) {
			Logger.i(1, TAG, "[enableSpeedZeroPolicy] -> enable = " + enable);
			GPSManager.enableSpeedZeroPolicy(enable);
		} else {
			Logger.e(TAG, "[enableSpeedZeroPolicy] -> Uninitialized!");
		}
	}
	
	/**
	 * 判断速度为0的策略是否启用。
	 * 
	 * @return 是否使用速度为0的策略。 true：使用，false：不使用。
	 */
	public boolean isSpeedZeroPolicyEnabled() {
		boolean enable = false;
		if (mInited) {
			enable = GPSManager.isSpeedZeroPolicyEnabled();
			Logger.i(1, TAG, "[isSpeedZeroPolicyEnabled] -> enable = " + enable);
		} else {
			Logger.e(TAG, "[isSpeedZeroPolicyEnabled] -> Uninitialized!");
		}
		return enable;
	}

	/**
	 * 设置GPS信号丢失的延迟时间。
	 * 
	 * @param time 延迟时间
	 */
	public void setSignalLostDelay(int time) {
		if (mInited) {
			Logger.i(1, TAG, "[setSignalLostDelay] -> delay = " + time);
			GPSManager.setSignalLostDelay(time);
		} else {
			Logger.e(TAG, "[setSignalLostDelay] -> Uninitialized!");
		}
	}
	
	/**
	 * 启用或者关闭经验精度的策略。
	 * 
	 * @param enable 是否使用经验精度的策略。
	 */
	public void useExperienceAccuracy(boolean enable) {
		if (mInited) {
			Logger.i(1, TAG, "[useExperienceAccuracy] -> use = " + enable);
			GPSManager.useExperienceAccuracy(enable);
		} else {
			Logger.e(TAG, "[useExperienceAccuracy] -> Uninitialized!");
		}
	}
	
	/**
	 * 判断是否使用经验精度的策略。
	 * 
	 * @return 是否使用经验精度。 true:是， false:不是
	 */
	public boolean isUsingExperienceAccuracy() {
		boolean enable = false;
		if (mInited) {
			enable = GPSManager.isUsingExperienceAccuracy();
			Logger.i(1, TAG, "[isUsingExperienceAccuracy] -> use = " + enable);
		} else {
			Logger.e(TAG, "[isUsingExperienceAccuracy] -> Uninitialized!");
		}
		return enable;
	}
	
	/**
	 * Returns null when uninitialized, so callers must null-check before reading the info.
	 */
	public MapbarGpsInfo getGpsInfo() {
		MapbarGpsInfo gpsInfo = null;
		if (mInited) {
			Logger.i(1, TAG, "[getGpsInfo]");
			gpsInfo = nativeGetGpsInfo();
		} else {
			Logger.e(TAG, "[getGpsInfo] -> Uninitialized!");
		}
		return gpsInfo;
	}
	
	/**
	 * Not gated by the init flag, so it toggles GPSManager logging even before init or after
	 * cleanup; init turns on the same logging when useGpsDebugMode is true.
	 */
	public void enableGpsDebugMode(boolean enale) {
		GPSManager.useGpsLog(enale);
	}
	
	public boolean isEnableGpsDebugMode() {
		return GPSManager.isUsingGpsLog();
	}
	
	/**
	 * native method
	 */
	private native static void nativeInit(boolean useGpsDebugMode);
	private native static void nativeCleanup();
	
	private native static boolean nativeStartLogging(String fileName);
	private native static boolean nativeStopLogging();
	
	private native static boolean nativeSetSwitchChoice(int nSwitchChoice);
	private native static int nativeGetSwtichChoice();
	
	private native static void nativeRegisterGpsTrackerListener(GPSEventHandler gpsEventHandler, Object ext);
	private native static void nativeUnregisterGpsTrackerListener();
	private native static MapbarGpsInfo nativeGetGpsInfo();
}
