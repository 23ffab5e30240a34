package com.ellaza.mapdal;

/**
 * The engine's data licence. init checks the key and reloadLicense the licence file under the
 * engine's root; both throw IllegalStateException when the engine refuses.
 */
public final class Auth {
	private static final String TAG = "[Auth]";

	private Auth() {
	}

	private static class InstanceHolder {
		private static final Auth instance = new Auth();
	}

	public static Auth getInstance() {
		return InstanceHolder.instance;
	}

	/** @param mode bit set of data kinds that need the licence (1 map, 2 search, 4 route) */
	public void enable(int mode) {
		Logger.i(TAG, "[enable] mode = " + mode);
		synchronized (NativeEnv.SyncObject) {
			nativeEnable(mode);
		}
	}

	public int isEnabled() {
		synchronized (NativeEnv.SyncObject) {
			return nativeIsEnabled();
		}
	}

	/**
	 * @param key the licence key
	 * @param deviceId the device id; empty lets the engine use its own
	 */
	public void init(String key, String deviceId) {
		boolean ok;
		synchronized (NativeEnv.SyncObject) {
			ok = nativeInit(key, deviceId);
		}
		if (!ok) {
			throw new IllegalStateException("Auth refused the key");
		}
		Logger.i(TAG, "[init] key accepted");
	}

	/** @param fileName licence file, relative to NativeEnv.getRootDirectory() */
	public void reloadLicense(String fileName) {
		boolean ok;
		synchronized (NativeEnv.SyncObject) {
			ok = nativeReloadLicense(fileName);
		}
		if (!ok) {
			throw new IllegalStateException("Auth refused the licence " + fileName);
		}
		Logger.i(TAG, "[reloadLicense] " + fileName + " accepted");
	}

	private static native void nativeEnable(int mode);

	private static native int nativeIsEnabled();

	private static native boolean nativeInit(String key, String deviceId);

	private static native boolean nativeReloadLicense(String fileName);
}
