package com.ellaza.mapdal;

/**
 * Passes the device's gyroscope description to the engine's dead reckoning.
 */
final class GyroscopeManager {
	private GyroscopeManager() {
	}

	/** @param information null when no gyroscope is used */
	static void setInfomation(String information) {
		if (information != null) {
			nativeSetInformation(information);
		}
	}

	private static native void nativeSetInformation(String information);
}
