/*
 * Owns one native lane painter through an opaque handle allocated in the constructor and freed in
 * finalize. Every instance method except setViewport first checks that the handle is non-zero and
 * otherwise logs and returns a default, so a failed allocation or a finalised object turns calls
 * into no-ops. The constructor registers a single proxy listener with the native side that fans
 * each event out to this instance's mHandlers, so listeners can be added and removed without
 * touching native state. render, setPadding and getPadding also lock NativeEnv.SyncObject around
 * the native call.
 */
package com.ellaza.navi;

import android.graphics.Rect;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.util.ArrayList;

public class LanePainter {
	private static final String TAG = "[LanePainter]";
	
	public interface EventHandler {
		/**
		 * type is one of the Event codes, delivered together with the lane model.
		 */
		void onLanePainterEvent(final int type, final LaneModel model);
	}
	
	public static class Event {
		public static final int show = 0;
		public static final int hide = 1;
	}
	
	public LanePainter() {
		// A zero handle is treated as a failed allocation: no proxy listener is registered and
		// every later call takes its invalid-handle branch.
		mHandle = nativeAlloc();
		if (mHandle != 0) {
			nativeSetListener(mHandle, new EventHandler() {	
				@Override
				public void onLanePainterEvent(final int type, final LaneModel model) {
					for (EventHandler handler : mHandlers) {
						handler.onLanePainterEvent(type, model);
					}
				}
			});
		}
	}
	
	public void enable(boolean enabled) {
		if (mHandle != 0) {
			nativeEnable(mHandle, enabled);
		}
		else {
			Logger.d(TAG, "[enable] native handle is invalid");
		}
	}
	
	public boolean isEnabled() {
		boolean result = false;
		if (mHandle != 0) {
			result = nativeIsEnabled(mHandle);
		}
		else {
			Logger.d(TAG, "[isEnabled] native handle is invalid");
		}
		return result;
	}
	
	public void setAlignment(int alignment) {
		if (mHandle != 0) {
			nativeSetAlignment(mHandle, alignment);
		}
		else {
			Logger.d(TAG, "[setAlignment] native handle is invalid");
		}
	}
	
	public int getAlignment() {
		// 4 is returned unchanged when there is no native handle.
		int alignment = 4;
		if (mHandle != 0) {
			alignment = nativeGetAlignment(mHandle);
		}
		else {
			Logger.d(TAG, "[getAlignment] native handle is invalid");
		}
		return alignment;
	}
	
	public void render(Rect viewport) {
		Logger.d(TAG ,"render " + viewport.toShortString());
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				// Only the native call is locked; the handle check and logging run outside the
				// lock.
				nativeRender(mHandle,viewport.left, viewport.top, viewport.right, viewport.bottom);	
			}
		}
		else {
			Logger.d(TAG, "[render] native handle is invalid");
		}
	}
	
	/**
	 * Calls a static native method with the raw edges and no handle, so it runs even when this
	 * instance has no valid handle.
	 */
	protected void setViewport(Rect viewport) {
		nativeSetViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
	}
	
	public void addListener(EventHandler handler) {
		if (mHandle != 0) {
			mHandlers.add(handler);
		}
		else {
			Logger.d(TAG, "[addListener] native handle is invalid");
		}
	}
	
	public void removeListener(EventHandler handler) {
		if (mHandle != 0) {
			mHandlers.remove(handler);
		}
		else {
			Logger.d(TAG, "[removeListener] native handle is invalid");
		}
	}
	
	public void setPadding(Rect padding) {
		Logger.d(TAG, "[setPadding] padding: " + padding.toShortString());
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				nativeSetPadding(mHandle, padding.left, padding.top, padding.right, padding.bottom);
			}
		}
		else {
			Logger.d(TAG, "[setPadding] native handle is invalid");
		}
	}
	
	public Rect getPadding() {
		// Stays null when there is no handle, so callers must check the result.
		Rect padding = null;
		if (mHandle != 0) {
			synchronized (NativeEnv.SyncObject) {
				padding = nativeGetPadding(mHandle);	
			}
		}
		else {
			Logger.d(TAG, "[getPadding] native handle is invalid");
		}
		return padding;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Zeroing the handle after nativeFree makes a repeated finalize skip the free, and any
		// later call hits the invalid-handle branch.
		if (mHandle != 0) {
			nativeFree(mHandle);
			mHandlers.clear();
			mHandle = 0;
		}
		super.finalize();
	}
	
	private long mHandle = 0;		
	private ArrayList<EventHandler> mHandlers = new ArrayList<EventHandler>(); 
	
	private static native long nativeAlloc();
	private static native void nativeFree(long handle);
	private static native void nativeEnable(long handle, boolean enabled);
	private static native boolean nativeIsEnabled(long handle);
	private static native void nativeSetAlignment(long handle, int alignment);
	private static native int  nativeGetAlignment(long handle);
	private static native void nativeSetListener(long handle, EventHandler listener);
	private static native void nativeRender(long handle, int viewX, int viewY, int width, int height);
	private static native void nativeSetPadding(long handle, int left, int top, int right, int bottom);
	private static native Rect nativeGetPadding(long handle);
	private native static void nativeSetViewport(int viewX, int viewY, int width, int height);
}
