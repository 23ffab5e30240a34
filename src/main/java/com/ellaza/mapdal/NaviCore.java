package com.ellaza.mapdal;

/**
 * Engine-wide facts and settings.
 */
public final class NaviCore {
	private NaviCore() {
	}

	/** The engine's version string. */
	public static String getVersion() {
		return nativeGetVersion();
	}

	/** @param language language of guidance voice and names, 0 simplified Chinese */
	public static void setLanguage(int language) {
		synchronized (NativeEnv.SyncObject) {
			nativeSetLanguage(language);
		}
	}

	private static native String nativeGetVersion();

	private static native void nativeSetLanguage(int language);
}
