package com.ellaza.mapdal;

import android.util.Log;

/**
 * The engine SDK's log. Lines go to logcat when their level is within the set level and, for the
 * calls with a mask, when the mask's module bit is on in the set package mask.
 */
public final class Logger {
	private static final String DEFAULT_TAG = "[NaviCore]";

	public static final int MODE_LOGCAT = 1;

	private static volatile int mLevel = NativeEnv.LogLevel.trivial;
	private static volatile int mMode = MODE_LOGCAT;
	/** Module bits (1 gps/tts, 2 map, 4 route/guidance, 8 search, ...); all on by default. */
	private static volatile int mPackage = 0xFFFFFFFF;
	private static volatile boolean mInited = false;

	private Logger() {
	}

	public static void init() {
		mInited = true;
	}

	public static void cleanup() {
		mInited = false;
		mLevel = NativeEnv.LogLevel.trivial;
		mMode = MODE_LOGCAT;
		mPackage = 0xFFFFFFFF;
	}

	/** @param level one of NativeEnv.LogLevel */
	public static void setLevel(int level) {
		mLevel = level;
	}

	public static void setMode(int mode) {
		mMode = mode;
	}

	/** Sets the mask of modules whose masked lines are printed. */
	public static void setPackage(int packageMask) {
		mPackage = packageMask;
	}

	public static void d(String tag, String msg) {
		print(Log.DEBUG, NativeEnv.LogLevel.trivial, tag, msg);
	}

	public static void d(int mask, String msg) {
		if ((mPackage & mask) != 0) {
			print(Log.DEBUG, NativeEnv.LogLevel.trivial, DEFAULT_TAG, msg);
		}
	}

	public static void d(int mask, String tag, String msg) {
		if ((mPackage & mask) != 0) {
			print(Log.DEBUG, NativeEnv.LogLevel.trivial, tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		print(Log.INFO, NativeEnv.LogLevel.info, tag, msg);
	}

	public static void i(int mask, String tag, String msg) {
		if ((mPackage & mask) != 0) {
			print(Log.INFO, NativeEnv.LogLevel.info, tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		print(Log.WARN, NativeEnv.LogLevel.warning, tag, msg);
	}

	public static void e(String tag, String msg) {
		print(Log.ERROR, NativeEnv.LogLevel.error, tag, msg);
	}

	private static void print(int priority, int level, String tag, String msg) {
		if (mMode == MODE_LOGCAT && level <= mLevel) {
			Log.println(priority, tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
		}
	}
}
