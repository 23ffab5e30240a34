package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * Base of the engine's placed map objects (overlays, annotations). mHandle is the native object,
 * 0 once it is gone; mCreated tells whether this wrapper owns (and so destroys) it. While a
 * renderer holds the object it owns it, and setCreated(false) is called on add.
 */
public abstract class Mark {
	private static final String TAG = "[Mark]";

	protected long mHandle = 0;
	protected boolean mCreated = false;

	/** The renderer destroyed the native object: forget it. */
	void setInvalid() {
		mHandle = 0;
		mCreated = false;
	}

	void setCreated(boolean created) {
		mCreated = created;
	}

	/** @param pos map point (degrees x 1e5) */
	public void setPosition(Point pos) {
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetPosition(mHandle, pos.x, pos.y);
			}
		} else {
			Logger.e(TAG, "[setPosition] Native Object is NULL");
		}
	}

	/** @return map point, null when the native object is gone */
	public Point getPosition() {
		Point point = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				point = nativeGetPosition(mHandle);
			}
		} else {
			Logger.e(TAG, "[getPosition] Native Object is NULL");
		}
		return point;
	}

	private static native void nativeSetPosition(long handle, int x, int y);

	private static native Point nativeGetPosition(long handle);
}
