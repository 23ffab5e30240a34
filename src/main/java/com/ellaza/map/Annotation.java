package com.ellaza.map;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * An icon placed on the map (markers, waypoint flags). Icons are ids of the engine's icon set;
 * the pivot is the point of the icon that sits on the position, as fractions of its size.
 */
public class Annotation extends Mark {
	private static final String TAG = "[Annotation]";

	/**
	 * @param zLevel drawing order among annotations
	 * @param pos map point (degrees x 1e5)
	 * @param iconId icon of the engine's icon set
	 * @param pivot icon point on pos, (0.5, 1.0) is the bottom middle
	 */
	public Annotation(int zLevel, Point pos, int iconId, Vector2DF pivot) {
		synchronized (NativeEnv.SyncObject) {
			mHandle = nativeCreate(zLevel, pos.x, pos.y, iconId, pivot.getX(), pivot.getY());
		}
		mCreated = true;
	}

	/** The native handle, 0 once the annotation is gone. */
	long getAnnotation() {
		return mHandle;
	}

	public void setIcon(int iconId, Vector2DF pivot) {
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetIcon(mHandle, iconId, pivot.getX(), pivot.getY());
			}
		} else {
			Logger.e(TAG, "[setIcon] Native Object is NULL");
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (mHandle != 0 && mCreated) {
				synchronized (NativeEnv.SyncObject) {
					nativeDestroy(mHandle);
				}
			}
			mHandle = 0;
			mCreated = false;
		} finally {
			super.finalize();
		}
	}

	private static native long nativeCreate(int zLevel, int x, int y, int iconId, float pivotX, float pivotY);

	private static native void nativeSetIcon(long handle, int iconId, float pivotX, float pivotY);

	private static native void nativeDestroy(long handle);
}
