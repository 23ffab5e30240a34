/*
 * Wraps a native recorder: the constructor gets a native handle, and listeners are registered with
 * the native side through that handle while a Java set mirrors them so removeAll and finalize can
 * unregister each one. TripEvent holds the begin, end and cancel codes.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;

import java.util.HashSet;

/**
 * @category 记录导航中用户完整的导航过程数据
 */
public class TripRecorder {
	private static final String TAG = "TripRecorder";
	/**
	 * Handle returned by nativeCreate and passed to every native call; it stays zero until the
	 * constructor runs.
	 */
	private long mTripRecorderPtr = 0L;
	/**
	 * A listener added twice reaches nativeAddListener twice but is stored here once.
	 */
	private HashSet<TripEventHandler> mEventHandlerSet = new HashSet<TripEventHandler>();

	/**
	 * @category 导航轨迹事件
	 */
	public class TripEvent {
		/**
		 * @notes 开始记录
		 */
		public static final int begin	= 0;
		/**
		 * @notes 停止记录
		 */
		public static final int end		= 1;
		/**
		 * @notes 取消记录
		 */
		public static final int cancel	= 2;
	}

	public TripRecorder() {
		mTripRecorderPtr = nativeCreate();
		Logger.e(TAG, "[nativeCreate] finished");
	}

	public void addListener(TripEventHandler listener) {
		if (listener != null) {
			nativeAddListener(mTripRecorderPtr, listener);
			mEventHandlerSet.add(listener);
		} else {
			Logger.e(TAG, "[addListener] listener is null");
		}
	}
	
	public void removeListener(TripEventHandler listener) {
		if (listener != null) {
			nativeRemoveListener(mTripRecorderPtr, listener);
			mEventHandlerSet.remove(listener);
		} else {
			Logger.e(TAG, "[removeListener] listener is null");
		}
	}
	
	public void removeAll() {
		if (!mEventHandlerSet.isEmpty()) {
			// iterate over a copy, removeListener modifies the set
			for (TripEventHandler handler : new HashSet<TripEventHandler>(mEventHandlerSet)) {
				removeListener(handler);
			}
			
		}
		Logger.e(TAG, "[removeAll] finished");
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Unregisters every listener still held when the object is collected.
		removeAll();
		super.finalize();
	}

	private static native void nativeAddListener(long tripRecorderPtr,
			TripEventHandler listener);

	private static native void nativeRemoveListener(long tripRecorderPtr,
			TripEventHandler listener);

	private static native long nativeCreate();
}
