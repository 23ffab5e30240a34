package com.ellaza.map;

import com.ellaza.mapdal.NativeEnv;

/**
 * Loads a route drawing style sheet for RouteOverlay.setStyleLoader.
 */
public class RouteOverlayStyleLoader {
	private long mHandle = 0;

	/** @param styleFile style sheet under the engine's resources */
	public RouteOverlayStyleLoader(String styleFile) {
		synchronized (NativeEnv.SyncObject) {
			mHandle = nativeCreate(styleFile);
		}
	}

	public long getHandle() {
		return mHandle;
	}

	public void release() {
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeRelease(mHandle);
			}
			mHandle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} finally {
			super.finalize();
		}
	}

	private static native long nativeCreate(String styleFile);

	private static native void nativeRelease(long handle);
}
