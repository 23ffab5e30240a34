package com.ellaza.mapdal;

/**
 * Switch for the engine's SDK authorisation (device licence check against the auth server).
 */
final class SdkAuth {
	private SdkAuth() {
	}

	private static class InstanceHolder {
		private static final SdkAuth instance = new SdkAuth();
	}

	static SdkAuth getInstance() {
		return InstanceHolder.instance;
	}

	void enable(boolean enable) {
		synchronized (NativeEnv.SyncObject) {
			nativeEnable(enable);
		}
	}

	boolean isEnable() {
		synchronized (NativeEnv.SyncObject) {
			return nativeIsEnable();
		}
	}

	private static native void nativeEnable(boolean enable);

	private static native boolean nativeIsEnable();
}
