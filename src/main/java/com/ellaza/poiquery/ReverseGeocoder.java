package com.ellaza.poiquery;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @ingroup POIQUERY
 * @~chinese
 * @brief 地址解析类
 * 该类实现地址解析
 * @~english
 * @brief Address resolution class
 * The class implements Address resolution
 */
public class ReverseGeocoder {


	/**
	 * @~chinese
	 * @brief 错误
	 * @~english
	 * @brief Error codes.
	 */
	public class Error {
		/** @~chinese 无错误 @~english No error. */
		public static final int none = 0;
		/** @~chinese 无结果 @~english No result. */
		public static final int noResult = 2;
		/** @~chinese 无本地数据 @~english No local data. */
		public static final int noData = 3;
		/** @~chinese 网络错误 @~english Network error. */
		public static final int netError = 4;
		/** @~chinese 无权限 @~english No permission. */
		public static final int noPermission = 5;
	}

	/**
	 * @~chinese
	 * @brief 事件
	 * @~english
	 * @brief Events.
	 */
	public class Event {
		/** @~chinese 无事件 @~english No event. */
		public static final int none = 0;
		/** @~chinese 开始 @~english Start. */
		public static final int started = 1;
		/** @~chinese 成功 @~english Success. */
		public static final int succeeded = 2;
		/** @~chinese 失败 @~english Failed. */
		public static final int failed = 3;
		/** @~chinese 取消 @~english Cancel. */
		public static final int canceled = 4;
	}

	/**
	 * @~chinese
	 * @brief 事件回调接口
	 * @~english
	 * @brief Event callback interface.
	 */
	public interface EventHandler {
		/**
		 * @~chinese
		 * @brief 当地址解析事件发生时调用此方法
		 * @param geocoder 地址解析类对象
		 * @param error 错误码，参照 @ref Error
		 * @param event 事件类型，参照 @ref Event
		 * @param detail 地址解析详细信息
		 * @~english
		 * @brief Called when an address resolution event occurs.
		 * @param geocoder Address Parser class object
		 * @param error Error codes, reference @ref Error
		 * @param event Event type, reference @ref Event
		 * @param detail Address resolution details
		 */
		void onReverseGeoRequest(ReverseGeocoder geocoder, int error, int event, ReverseGeocoderDetail detail);
	}

	// 静态成员
	private static class SingletonHolder {
		/**
		 * This is the set of live native handles, and every value is 0. It lets
		 * cleanupAllInternalHandles free every instance's handle and lets finalize skip handles
		 * already freed.
		 */
		static ConcurrentHashMap<Long, Integer> mInternalHandleMap = new ConcurrentHashMap<Long, Integer>();
	}

	// 事件处理接口
    private interface InternalEventHandler{
		/**
		 * Native code calls this interface. It keeps the native side free of the public handler
		 * and of the ReverseGeocoder reference.
		 */
		void onReverseGeoRequest(int error, int event, ReverseGeocoderDetail detail);
    }

	private final static String TAG = "[ReverseGeocoder]";

	// 成员变量
	private long mHandle = 0;
	private Object mUserData = null;
	private EventHandler mEventHandler = null;
    private InternalEventHandler mInternalEventHandler = null;
	/**
	 * This holds the detail from the most recent event of any kind, including failed or canceled
	 * ones. getResult returns it.
	 */
	private ReverseGeocoderDetail mReverseGeocoderDetail = null;
	
	/**
	 * @~chinese
	 * @brief 构造方法
	 * @param eventHandler 事件回调接口对象
	 * @param userData 用户数据，如果你想管理ReverseGeocode对象，可以使用此参数
	 * @~english
	 * @brief Construction method
	 * @param eventHandler Event callback interface object
	 * @param userData User data, if you want to manage the ReverseGeocode object, you can use this parameter
	 */
	public ReverseGeocoder(EventHandler eventHandler, Object userData) {
		mEventHandler = eventHandler;
		// 创建内部用的事件回调接口
        mInternalEventHandler = new InternalEventHandler() {
            @Override
            public void onReverseGeoRequest(int error, int event, ReverseGeocoderDetail detail) {
                // The detail is cached before forwarding, so getResult called inside the outer
                // handler already sees it.
                mReverseGeocoderDetail = detail;

                if (mEventHandler != null) {
                    mEventHandler.onReverseGeoRequest(ReverseGeocoder.this, error, event, detail);
                } else {
                    Logger.e(TAG, "[ReverseGeocoder] -> outer eventHandler not initialized");
                }
            }
        };

        // The internal handler must exist before allocation because it is handed to native code
        // here.
        mHandle = nativeAlloc(mInternalEventHandler);
		this.mUserData = userData;
		// A zero handle is not registered, and every later method only logs.
		if (mHandle != 0) {
			SingletonHolder.mInternalHandleMap.put(mHandle, 0);
		}
	}

	/**
	 * @~chinese
	 * @brief 构造方法
	 * @param eventHandler 事件回调接口对象
	 * @~english
	 * @brief Construction method
	 * @param eventHandler Event callback interface object
	 */
	public ReverseGeocoder(EventHandler eventHandler) {
		this(eventHandler, null);
	}

	/**
	 * @~chinese
	 * @brief 设置数据偏好模式
	 * @param preference 数据偏好模式的值
	 * @~english
	 * @brief Set the data preference mode
	 * @param preference The value of the data preference mode
	 */
	public void setDataPreference(int preference) {
		if (isHandleLive()) {
			Logger.i(8, TAG, "[setDataPreference] -> preference = " + preference);
			nativeSetDataPreference(mHandle, preference);
		} else {
			Logger.e(TAG, "[setMode] -> ReverseGeocoder Native Object is NULL!");
		}
	}

	/**
	 * @~chinese
	 * @brief 获取数据偏好模式
	 * @return 返回数据偏好模式的值
	 * @~english
	 * @brief Get data preference mode
	 * @return The value of the data preference mode
	 */
	public int getDataPreference() {
		// Zero is also returned when there is no native object.
		int prefer = 0;
		if (isHandleLive()) {
			prefer = nativeGetDataPreference(mHandle);
			Logger.i(8, TAG, "[getDataPreference] -> preference = " + prefer);
		} else {
			Logger.e(TAG, "[getMode] -> ReverseGeocoder Native Object is NULL!");
		}
		return prefer;
	}

	/**
	 * @~chinese
	 * @brief 获取详细信息
	 * @return 返回详细信息，类型是地址解析详细信息
	 * @~english
	 * @brief Get detailed information
	 * @return Return detailed information, the type is the address resolution details
	 */
	public ReverseGeocoderDetail getResult() {
		ReverseGeocoderDetail rev = null;
		// After cleanup this returns null even if a detail was cached. No native call is made.
		if (mHandle != 0) {
			Logger.i(8, TAG, "[getResult]");
			rev = mReverseGeocoderDetail;
		} else {
			Logger.e(TAG, "[getResult] -> ReverseGeocoder Native Object is NULL!");
		}
		return rev;
	}

	/**
	 * @~chinese
	 * @brief 开始解析经纬度坐标到地址的转换
	 * @param point 经纬度点坐标
	 * @return 是否开始，类型是布尔型
	 * @~english
	 * @brief Start parsing the latitude and longitude coordinates to the address of the conversion
	 * @param point Latitude and longitude point coordinates
	 * @return Whether to start, the type is boolean
	 */
    public boolean start(Point point) {
        boolean retVal = false;
        if (isHandleLive()) {
			// A null point throws NullPointerException here, but only when a handle exists.
			Logger.i(8, TAG, "[start] -> point is " + point.toString());
            retVal = nativeStart(mHandle, point.x, point.y);
        } else {
            Logger.e(TAG, "[start] -> ReverseGeocoder Native Object is NULL!");
        }
        // False also covers a missing native object, not only a refused start.
        return retVal;
    }

	/**
	 * @~chinese
	 * @brief 取消地址解析请求
	 * @~english
	 * @brief Cancel the address resolution request
	 */
	public void cancel() {
		if (isHandleLive()) {
			Logger.i(8, TAG, "[cancel]");
			nativeCancel(mHandle);
		} else {
			Logger.e(TAG, "[cancel] -> ReverseGeocoder Native Object is NULL!");
		}
	}

	/**
	 * @~chinese
	 * @brief 设置主机URL
	 * @param url 主机URL
	 * @~english
	 * @brief Set the host URL
	 * @param url Host URL
	 */
	public void setHostUrl(String url) {
		if (isHandleLive()) {
			Logger.i(8, TAG, "[setHostUrl] -> url = " + url);
			nativeSetHostUrl(mHandle, url);
		} else {
			Logger.e(TAG, "[setHostUrl] -> ReverseGeocoder Native Object is NULL!");
		}
	}

	/**
	 * @~chinese
	 * @brief 获取主机URL
	 * @return 返回主机URL，类型是字符串
	 * @~english
	 * @brief Get the host URL
	 * @return Return to the host URL, the type is a string
	 */
	public String getHostUrl() {
		String url = null;
		if (isHandleLive()) {
			url = nativeGetHostUrl(mHandle);
			Logger.i(8, TAG, "[getHostUrl] -> url = " + url);
		} else {
			Logger.e(TAG, "[getHostUrl] -> ReverseGeocoder Native Object is NULL!");
		}
		return url;
	}

	/**
	 * @~chinese
	 * @brief 获得默认主机URL
	 * @return 返回默认主机URL，类型是字符串
	 * @~english
	 * @brief Get the default host URL
	 * @return Returns the default host URL, the type is the string
	 */
	public static String getDefaultHostUrl() {
		// This is static and needs no handle, so it works before any instance exists.
		String url = nativeGetDefaultHostUrl();
		Logger.i(8, TAG, "[getDefaultHostUrl] -> url = " + url);
		return url;
	}
	
	/**
	 * @~chinese
	 * @brief 设置过滤条件
	 * @param filters 过滤条件
	 * @param useRegn 是否启用区域筛选
	 * @~english
	 * @brief Sets the filter condition
	 * @param filters Filter criteria
	 * @param useRegn Whether to enable area filtering
	 */
	public void setFilters(String filters, boolean useRegn) {
		if (isHandleLive()) {
			Logger.i(8, TAG, "[setFilters] -> filters = " + filters);
			nativeSetFilters(mHandle, filters, useRegn);
		} else {
			Logger.e(TAG, "[setFilters] -> ReverseGeocoder Native Object is NULL!");
		}
	}

    /**
     * @~chinese
     * @brief 清除所有本地内部句柄的方法
     * @~english
     * @brief Method for clearing all native internal handles
     */
    public static void cleanupAllInternalHandles() {
        // ConcurrentHashMap iterators tolerate removal during iteration, so no
        // ConcurrentModificationException is thrown.
        Iterator<Map.Entry<Long, Integer>> entries = SingletonHolder.mInternalHandleMap.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Long, Integer> entry = entries.next();
			Long key = entry.getKey();
			// The entry is unregistered before it is destroyed, so a later finalize of the owner
			// skips it.
			if (SingletonHolder.mInternalHandleMap.remove(key) != null) {
				Logger.d(TAG, "[cleanupAllInternalHandles] remove handle " + key);
				nativeDestory(key);
			}
		}

		SingletonHolder.mInternalHandleMap.clear();
    }

	/**
	 * @~chinese
	 * @brief 清除本地 reverseGeocoder 句柄
	 * @~english
	 * @brief Clear the local reverseGeocoder handle
	 * @see #finalize()
	 */
	public void cleanup() {
		// A second call only logs, because mHandle is zeroed after the handle is destroyed.
		if (mHandle != 0) {
			Logger.i(TAG, "[cleanup]" + mHandle);
			if (SingletonHolder.mInternalHandleMap.remove(mHandle) != null) {
				nativeDestory(mHandle);
			}
			mHandle = 0;
		} else {
			Logger.e(TAG, "[cleanup] -> ReverseGeocoder Native Object is NULL!");
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (mHandle != 0) {
				Logger.i(TAG, "[finalize]" + mHandle);
				// Only registered handles are destroyed. A handle already freed by
				// cleanupAllInternalHandles is not destroyed twice.
				if (SingletonHolder.mInternalHandleMap.remove(mHandle) != null) {
					nativeDestory(mHandle);
				}
				mHandle = 0;
			} else {
				Logger.e(TAG, "[finalize] -> ReverseGeocoder Native Object is NULL!");
			}
		} finally {
			// In a finally block, this runs even if destruction throws.
			super.finalize();
		}
	}

	private boolean isHandleLive() {
		return mHandle != 0 && SingletonHolder.mInternalHandleMap.containsKey(mHandle);
	}

	// JNI
	private static native long nativeAlloc(InternalEventHandler handler);
	private static native void nativeDestory( long handle );
	private static native void nativeSetDataPreference(  long handle, int preference );
	private static native int  nativeGetDataPreference(  long handle );
	private static native boolean nativeStart( long handle, int xMerc, int yMerc );
	private static native void nativeCancel(  long handle );
	private static native void nativeSetHostUrl(  long handle, String url );
	private static native String nativeGetHostUrl(  long handle );
	private static native String nativeGetDefaultHostUrl();
	private static native void nativeSetFilters(  long handle, String filters, boolean useRegn );
}
