package com.ellaza.mapdal;

import android.content.Context;

/**
 * The engine's network access. With the engine's own network off, its requests go through the
 * Java HttpConnection.
 */
final class WGet {
	private static final String TAG = "[WGet]";
	private static Context mContext = null;

	private WGet() {
	}

	static void init(Context context) {
		mContext = context;
		nativeInit();
	}

	static void enableNaviCoreNet(boolean enable) {
		Logger.d(TAG, "[enableNaviCoreNet] " + enable);
		nativeEnableNaviCoreNet(enable);
	}

	/** Extra data the engine adds to every request. */
	static void setAdditionalData(String data) {
		nativeSetAdditionalData(data);
	}

	static void cleanup() {
		nativeCleanup();
		mContext = null;
	}

	private static native void nativeInit();

	private static native void nativeEnableNaviCoreNet(boolean enable);

	private static native void nativeSetAdditionalData(String data);

	private static native void nativeCleanup();
}
