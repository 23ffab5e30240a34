/*
 * Process-wide controller for the native Real3d mode, reached through getInstance. A reference
 * count controls the native lifetime. The first init creates a listener proxy and initializes both
 * the native side and the Real3dDataDriver. The cleanup call that brings the count back to 0 tears
 * the native side down. setListener, draw and setViewport only log unless the count is above 0,
 * and native events reach the caller's listener through the proxy.
 */
package com.ellaza.map;

import android.graphics.Rect;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

/**
 * 实景模式 
 * 
 *引擎控制类
 *使用此实体类，地图引擎实现了对实景模式的控制
 * 
 */
public class Real3d {

	private static final String TAG = "[Real3d]";
	/**
	 * Counts outstanding init calls. For example, init, init, cleanup leaves 1 and skips
	 * nativeCleanup, and a second cleanup reaches 0 and calls it.
	 */
	private int mReferenceCount = 0;
	private Listener mListenerProxy = null;
	private Listener mListener = null;

	
	private static class SingletonHolder {
		public static Real3d instance = null;
	}

	private Real3d() {
	}

	/**
	 * 
	 *    获得单例的实体类
	 * @return Real3d的实例
	 * */
	public static Real3d getInstance() {

		// The instance is created lazily on the first call and then returned to every later
		// caller.
		if (SingletonHolder.instance == null) {
			SingletonHolder.instance = new Real3d();
		}
		return SingletonHolder.instance;
	}
	
	/**
	 * 初始化引擎
	 * 如果已经初始化(引用计数一个以上也包括初始化)，那么就不会再进一步执行。<br>
	 * 调用时引用计数增加1.首次初始化时获得实景数据驱动的实例并且调用init方法。
	 * */
	public void init() {

		++this.mReferenceCount;

		if (this.mReferenceCount == 1) {
			Logger.i(TAG, "[init] -> begin");

			synchronized (NativeEnv.SyncObject) {

				// The native side receives this fixed proxy, which reads mListener on every event.
				// This lets setListener change or clear the target later without re-initializing,
				// and with a null mListener the event is dropped.
				this.mListenerProxy = new Listener() {
					@Override
					public void onReal3dEvent(int event) {
						if (Real3d.this.mListener != null) {
							Real3d.this.mListener.onReal3dEvent(event);
						}
					}
				};

				nativeInit(this.mListenerProxy);
				Real3dDataDriver.getInstance().init();
			}

			Logger.i(TAG, "[init] -> end");

		} else {
			Logger.d(TAG, "[init] Real3d has Inited");
		}

	}

	/**
	 * 设置监听器
	 * @param listener
	 * */
	public void setListener(Listener listener) {

		// A listener passed before init is discarded, not stored, so init must be called first.
		if (this.mReferenceCount > 0) {
			Logger.i(2, TAG, "[SetListener] -> setListener");
			mListener = listener;
		} else {
			Logger.d(TAG, "[setListener] Real3d UNINITAILIZED");
		}

	}

	/**
	 * 引擎的画
	 * @param viewport 矩形的大小
	 * */
	protected void draw(Rect viewport) {

		if (this.mReferenceCount > 0) {
			// draw holds NativeEnv.SyncObject around the native call, while setViewport calls the
			// native side without taking the lock.
			synchronized (com.ellaza.mapdal.NativeEnv.SyncObject) {
				Logger.d(2, TAG, "[draw] before");
				nativeDraw(viewport.left, viewport.top, viewport.right,
						viewport.bottom);
				Logger.d(2, TAG, "[draw] after");
			}
		} else {
			Logger.d(TAG, "[draw] Real3d UNINITAILIZED");
		}

	}
	
	
	  /**
	   * 绘制的区域.<br>
	   * @param viewport
	   * */
	protected void setViewport(Rect viewport) {

		if (this.mReferenceCount > 0) {
			Logger.i(2, TAG,
					"[draw] ->draw real3d,rect is " + viewport.toString());
			nativeSetViewport(viewport.left, viewport.top, viewport.right,
					viewport.bottom);
		} else {
			Logger.d(TAG, "[setViewport] Real3d UNINITAILIZED");
		}
	}

	/**
	 * 清理掉引擎<br>
	 * 吧引用计数减少1.<br>
	 * 如果引用计数减为0则销毁引擎
	 */
	public void cleanup() {

		--mReferenceCount;

		// Only the call that brings the count to exactly 0 calls nativeCleanup; calls that leave
		// it above 0 only decrement.
		if (this.mReferenceCount == 0) {
			Logger.i(2, TAG, "[cleanup]");

			synchronized (com.ellaza.mapdal.NativeEnv.SyncObject) {
				nativeCleanup();

			}
		}

	}

	public interface Listener {
		void onReal3dEvent(int eventMask);
	};

	public class Real3dEvent {
		public static final int WILL_APPEAR = 1;
		public static final int DID_APPEAR = 2;
		public static final int WILL_DISAPPEAR = 3;
		public static final int DID_DISAPPEAR = 4;
		public static final int NEEDS_DISPLAY = 5;
	}

	public static native void nativeInit(Listener listener);

	public static native void nativeCleanup();

	public static native void nativeDraw(int left, int top, int right,
			int buttom);

	public static native void nativeSetViewport(int left, int top, int right,
			int buttom);
}
