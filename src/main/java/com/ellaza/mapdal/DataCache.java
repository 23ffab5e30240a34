package com.ellaza.mapdal;

/**
 * The engine's cache of online map data.
 */
public final class DataCache {
	private DataCache() {
	}

	/** Drops cached data of an older online version; called when a newer one is announced. */
	public static void destroyOldCache() {
		synchronized (NativeEnv.SyncObject) {
			nativeDestroyOldCache();
		}
	}

	private static native void nativeDestroyOldCache();
}
