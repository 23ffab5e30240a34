/*
 * Holds a native ETA object that is allocated at construction and freed in finalize.
 * getRemainingTime reads from that object and returns 0 once the handle is 0.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;

public class Eta {
	private static final String TAG = "[Eta]";
	public Eta() {
		this.mHandle = nativeAlloc();
	}
	public int getRemainingTime() {
		if (this.mHandle != 0) {
			return nativeGetRemainingTime(this.mHandle);
		} else {
			Logger.d(TAG, "[getRemainingTime] handle has been finalized");
			return 0;
		}
	}
	@Override
	protected void finalize() {
		try {
			if (this.mHandle != 0) {
				nativeFree(this.mHandle);
				// Zeroing the handle prevents a second free.
				this.mHandle = 0;
			}
			super.finalize();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	private static native long nativeAlloc();
	private static native void nativeFree(long handle);
	private static native int nativeGetRemainingTime(long handle);
	
	private long mHandle = 0;
}
