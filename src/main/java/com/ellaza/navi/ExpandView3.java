/*
 * Wraps a native expand-view module behind static methods that share one reference count and all
 * lock on NativeEnv.SyncObject. init raises the count and, only on the first call, initialises the
 * native side and registers one dispatcher callback; cleanup lowers it and tears the native side
 * down when it returns to zero. Every other method except setViewport skips its native call while
 * the count is zero, returning false, 0 or null where a value is expected. Native events reach the
 * listeners in mEventHandlers either on the calling thread or through a main-thread Handler,
 * depending on the event type.
 */
package com.ellaza.navi;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;

import java.util.ArrayList;

public class ExpandView3
{
	private static final String TAG = "[ExpandView3]";
	/**
	 * Receives the Event codes (show, refresh or hide) as a plain int from the shared dispatcher
	 * installed in init.
	 */
	public interface EventHandler {
		
		void onExpandViewEvent(int type);
	}
	
	/**
	 * Values for the type argument of setUrlBase and getUrlBase.
	 */
	public static class UrlType {
		public static final int realview = 0;
		public static final int roadnet = 1;
	}
	
	public static class Event {
		public static final int show = 1;
		public static final int refresh = 2;
		public static final int hide = 3;
	}
	
	public static void closeOnce() {
		Logger.i(4, TAG, "[closeOnce]");
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				nativeCloseOnce();
			}
			else {
				Logger.e(TAG, "[closeOnce] -> UNINITAILIZED!");
			}
		}
	}
	
	public static void open() {
		Logger.i(4, TAG, "[open]");
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				nativeOpen();
			}
			else {
				Logger.e(TAG, "[open] -> UNINITAILIZED!");
			}
		}
	}
	
	/**
	 * Returns false both when the native side says no and when the module is not initialised, so
	 * callers cannot tell the two apart.
	 */
	public static boolean shouldDisplayOpenButton() {
		boolean display = false;
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				display = nativeShouldDisplayOpenButton();
				Logger.i(4, TAG, "[shouldDisplayOpenButton] -> display = " + display);
			}
			else {
				Logger.e(TAG, "[shouldDisplayOpenButton] -> UNINITAILIZED!");
			}
		}
		return display;
	}
	
	public static boolean shouldDisplay() {
		boolean display = false;
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				display = nativeShouldDisplay();
				Logger.i(4, TAG, "[shouldDisplay] -> display = " + display);
			}
			else {
				Logger.e(TAG, "[shouldDisplay] -> UNINITAILIZED!");
			}
		}
		return display;
	}
	
	/**
	 * The count makes init reentrant: only the first caller runs nativeInit and installs the
	 * dispatcher, and later callers just add one. A matching number of cleanup calls is then
	 * needed before the native teardown.
	 */
	public static void init() {
		Logger.i(TAG, "[init]");
		synchronized (NativeEnv.SyncObject) {
			++mReferenceCount;
			if (mReferenceCount == 1) {
			    nativeInit();
				nativeSetEventHandler(new EventHandler() {
					
					@Override
					public void onExpandViewEvent(int type) {
						// refresh events are dispatched directly, others go through the main thread
						if (type == Event.refresh) {
							// This loop runs on whatever thread the native side invokes the
							// callback from, so refresh listeners cannot assume the main thread.
							for (EventHandler handler : mEventHandlers) {
								handler.onExpandViewEvent(type);
							}
						} else {
							// The event code becomes msg.what, which mHandler passes back to each
							// listener on the main looper.
							mHandler.sendEmptyMessage(type);
						}
					}
				});
			} else {
				Logger.e(TAG, "[init] -> has inited!");
			}
		}
	}
	
	public static void cleanup() {
		synchronized (NativeEnv.SyncObject) {
			-- mReferenceCount;
			if (mReferenceCount == 0) {
				// Listeners are dropped only at the last cleanup; earlier cleanup calls leave them
				// registered.
				mEventHandlers.clear();
				nativeCleanup();
			}
			else {
				Logger.e(TAG, "[cleanup] -> UNINITAILIZED!");
			}
		}
		Logger.i(TAG, "[cleanup]");
	}
	
	public static void setUrlBase(int type, String urlBase) {
		Logger.d(TAG, "[setUrlBase] -> type = " + type + ", url = " + urlBase);
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				nativeSetUrlBase(type, urlBase);
			}
			else {
				Logger.e(TAG, "[setUrlBase] -> UNINITAILIZED!");
			}
		}
	}
	
	public static String getUrlBase(int type) {
		String result = null;
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				// Stays null when the module is not initialised.
				result = nativeGetUrlBase(type);
				Logger.d(TAG, "[getUrlBase] -> type = " + type + ", url = " + result);
			}
			else {
				Logger.e(TAG, "[getUrlBase] -> UNINITAILIZED!");
			}
		}
		return result;
	}
	
	public static void setDataPreference(int preference) {
		Logger.d(TAG, "[setDataPreference] -> preference = " + preference);
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				nativeSetDataPreference(preference);
			}
			else {
				Logger.e(TAG, "[setDataPreference] -> UNINITAILIZED!");
			}
		}
	}
	
	public static int getDataPreference() {
		// 0 is returned unchanged when the module is not initialised.
		int preference = 0;
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				preference = nativeGetDataPreference();
				Logger.d(TAG, "[getDataPreference] -> preference = " + preference);
			}
			else {
				Logger.e(TAG, "[getDataPreference] -> UNINITAILIZED!");
			}
		}
		return preference;
	}

	/**
	 * Start time is taken before the lock, so the logged cost includes waiting for
	 * NativeEnv.SyncObject; calls over 50 ms are logged with their duration.
	 */
	public static void render(Rect viewport) {
		long start = System.currentTimeMillis();
		
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				Logger.d(4, TAG, "[render] before");
				// Converts the rect to origin plus size: Rect(10, 20, 110, 220) becomes
				// nativeRender(10, 20, 100, 200), and abs keeps the size positive if edges are
				// swapped.
				nativeRender(viewport.left, viewport.top, Math.abs(viewport.right - viewport.left), Math.abs(viewport.bottom - viewport.top));
				Logger.d(4, TAG, "[render] after");
			}
		}
		
		long end = System.currentTimeMillis();	
		if ((end - start) > 50)
		{
			Logger.i(TAG, "[render] costtime " + (end - start));
		}
	}
	
	/**
	 * Unlike the other methods this takes no lock and does not check the reference count, passing
	 * the four edges straight through.
	 */
	protected static void setViewport(Rect viewport) {
		nativeSetViewport(viewport.left, viewport.top, viewport.right, viewport.bottom);
	}
	
	public static boolean loadStyleSheet(String styleSheet) {
		boolean result = false;
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				Logger.d(TAG, "[loadStyleSheet] -> styleSheet = " + styleSheet);	
				result = nativeLoadStyleSheet(styleSheet);				
			}
			else {
				Logger.e(TAG, "[loadStyleSheet] -> UNINITAILIZED!");
			}
		}
		return result;
	}
	
	public static boolean selectClass(String className) {
		boolean result = false;
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				Logger.d(TAG, "[selectClass] -> className = " + className);	
				result = nativeSelectClass(className);
			}
			else {
				Logger.e(TAG, "[selectClass] -> UNINITAILIZED!");
			}
		}
		return result;
	}
	
	public static void addEventHandler(EventHandler handler) {
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				// Handlers can be added only after init, and they are cleared when the count drops
				// to zero, so they must be added again after a later init.
				mEventHandlers.add(handler);
			}
			else {
				Logger.e(TAG, "[addEventHandler] -> UNINITAILIZED!");
			}
		}
	}
	
	public static void removeEventHandler(EventHandler handler) {
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				mEventHandlers.remove(handler);
			}
			else {
				Logger.e(TAG, "[removeEventHandler] -> UNINITAILIZED!");
			}
		}
	}
	
	public static void reset() {	
		synchronized (NativeEnv.SyncObject) {
			if (mReferenceCount > 0) {
				nativeReset();
			}
			else {
				Logger.e(TAG, "[reset] -> UNINITAILIZED!");
			}
		}
	}
	
	private static ArrayList<EventHandler> mEventHandlers = new ArrayList<EventHandler>();
	/**
	 * Bound to the main looper so every non-refresh event is delivered on the UI thread, in the
	 * order it was posted.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			for (EventHandler handler : mEventHandlers) {
				handler.onExpandViewEvent(msg.what);
			}
		};
	};
	
	private native static void nativeCloseOnce();
	private native static void nativeOpen();
	private native static boolean nativeShouldDisplayOpenButton();
	private native static boolean nativeShouldDisplay();
	private native static void nativeInit();
	private native static void nativeCleanup();	
	private native static void nativeSetUrlBase(int type, String urlBase);
	private native static void nativeSetDataPreference(int preference);
	private native static String nativeGetUrlBase(int type);
	private native static int nativeGetDataPreference();	
	private native static void nativeSetViewport(int viewX, int viewY, int width, int height);
	private native static boolean nativeLoadStyleSheet(String styleSheet);
	private native static boolean nativeSelectClass(String type);
	private native static void nativeSetEventHandler(EventHandler handler);
	private native static void nativeRender(int viewX, int viewY, int width, int height);
	private native static void nativeReset();
	
	/**
	 * Number of init calls not yet matched by cleanup; every read and write happens under
	 * NativeEnv.SyncObject.
	 */
	private static int mReferenceCount = 0;
}
