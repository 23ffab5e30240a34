/*
 * Wraps a native POI search engine behind a process-wide singleton. init checks NativeEnv,
 * initializes WorldManager if it is not yet up, passes the init params to nativeInit, and only
 * then sets the static flag. Every public method other than getInstance, init, cleanup and
 * isInited works the same way: it reads the flag without the lock, takes the shared static lock,
 * re-checks the flag, makes one native call and logs. When the engine is not initialized it logs
 * an error and returns a default such as 0, -1, false or null. Query methods only start work in
 * native code, and result data is then read through the getters. cleanup clears the flag under the
 * lock and then tears down the native engine, WorldManager and the ReverseGeocoder handles.
 */
package com.ellaza.poiquery;

import android.graphics.Point;
import android.text.TextUtils;

import com.ellaza.mapdal.InitializationException;
import com.ellaza.mapdal.Logger;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.navi.RouteBase;

/**
 * All state lives in static fields and native code, so every method of the single instance acts on
 * the same process-wide engine.
 */
public class PoiQuery {
	// Mode
	public class Mode {
		public static final int online = 0;
		public static final int offline = 1;
	}

	// Error
	public class Error {
		public static final int none = 0;
		public static final int canceled = 1;
		public static final int noResult = 2;
		public static final int noData = 3;
		public static final int notSupport = 4;
		public static final int netError = 5;
		public static final int noPermission = 6;
	}

	// Event
	public class Event {
		public static final int none = 0;
		public static final int start = 1;
		public static final int failed = 2;
		public static final int succ = 3;
		public static final int pageLoaded = 4;
		public static final int pageFailed = 8;
	}

	// HostType
	public class HostType {
		public static final int query = 1;
		public static final int nearby = 2;
		public static final int alongRoute = 3;
	}

	// KeywordType
	public class KeywordType {
		public static final int normal = 0;
		public static final int nearby = 1;
	}

	// PoiQueryParamsType
	public class PoiQueryParamsType {
		public static final int pageSize = 1;
		public static final int offlineMemorySize = 2;
		public static final int offlineMaxResultNumber = 3;
		public static final int offlineRange = 4;
		public static final int offlineMaxOrthogonalDistance = 5;
		public static final int offlineMaxQueryDistance = 6;

		public static final int onlineRange = 7;
		public static final int onlineMg = 8;
		public static final int onlinePp = 9;
		public static final int onlineVer = 10;
		public static final int onlineMe = 11;
		public static final int onlineSbp = 12;
		public static final int onlineQas = 13;
		public static final int onlineSs = 14;
		public static final int onlineIsf = 15;
		public static final int onlineNavipoi = 16;
		public static final int onlineAddress = 17;
		public static final int onlineStr = 18;
		public static final int offlineUseEnglish = 19;

	}

	private static final String TAG = "[PoiQuery]";
	/**
	 * This is static, so the initialized state belongs to the whole process, not to the singleton
	 * instance. Every method reads it without the lock and again inside it, and only cleanup clears
	 * it inside the lock.
	 */
	private static boolean mInited = false;

	/**
	 * Private so that the only instance is the one SingletonHolder creates.
	 */
	private PoiQuery() {
	}

	/**
	 * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
	 * class-initialization rules make that creation happen once.
	 */
	private static class SingletonHolder {
		public final static PoiQuery instance = new PoiQuery();
	}

	public static PoiQuery getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Receiver for engine events. The object is handed to native code through nativeInit or
	 * nativeSetCallback, and this class never calls it directly.
	 */
	public interface EventHandler {
		void onPoiQuery(int event, int error, Object data);
	}

	/**
	 * A static lock shared by every native call except nativeInit. It is also the lock under which
	 * cleanup clears the flag, so a call either finishes before teardown or sees the flag false
	 * and skips native code.
	 */
	private static Object mSyncObject = new Object();

	/**
	 * Initialize PoiQuery
	 */
	public void init(PoiQueryInitParams params) throws Exception {
		Logger.d(8, TAG, "[init] begin");
		if (!NativeEnv.isInited()) {
			throw new InitializationException(
					"NativeEnv is not initialized, so that PoiQuery cann't be initialized!");
		}
		if (!mInited) {
			NativeEnv.enforceMainThread();
			// WorldManager is initialized here only if needed, yet cleanup later tears it down
			// whenever it is initialized, whichever component started it.
			if (!WorldManager.getInstance().isInited()) {
				WorldManager.getInstance().init();
			}
			nativeInit(params.desiredMemorySize, params.maxResultNumber,
					params.searchRange, params.mode, params.callback,
					params.pageSize, params.maxOrthogonalDistance,
					params.maxQueryDistance, params.rulesFilePath);
			// Set only after nativeInit returns, so an exception from native init leaves the flag
			// false and a later retry possible.
			mInited = true;
		} else {
			Logger.e(TAG, "PoiQuery has been initialized somewhere!");
		}

		Logger.d(8, TAG, "[init] end");
	}

	private static native void nativeInit(int desiredMemorySize,
			int maxResultNumber, int searchRange, int mode,
			EventHandler callback, int pageSize, int maxOrthogonalDistance,
			int maxQueryDistance, String rulesFilePath);

	/**
	 * Cleanup
	 */
	public void cleanup() {
		if (mInited) {
			NativeEnv.enforceMainThread();
			Logger.d(TAG, "[cleanup] begin");
			synchronized (mSyncObject) {
				// Cleared before nativeCleanup and while holding the lock, so any thread that was
				// waiting on mSyncObject re-checks the flag and makes no native call on the
				// torn-down engine.
				mInited = false;
				nativeCleanup();
			}
			if (WorldManager.getInstance().isInited()) {
				WorldManager.getInstance().cleanup();
			}
			// Native handles held by ReverseGeocoder are released as part of the same teardown.
			ReverseGeocoder.cleanupAllInternalHandles();
			Logger.d(TAG, "[cleanup] end");
		} else {
			Logger.e(TAG, "[cleanup] -> Uninitialized!");
		}
	}

	private static native void nativeCleanup();

	public boolean isInited() {
		return mInited;
	}

	/**
	 * Set event call back
	 * 
	 * @param callback
	 */
	public void setCallback(EventHandler callback) {
		if (mInited) {
			Logger.d(8, TAG, "[setCallback]");
			synchronized (mSyncObject) {
				// cleanup may have run between the check above and taking the lock.
				if (mInited) {
					nativeSetCallback(callback);
				}
			}
		} else {
			Logger.e(TAG, "[setCallback] -> Uninitialized!");
		}
	}

	private static native void nativeSetCallback(EventHandler callback);

	/**
	 * Set query parameter
	 * 
	 * @param type
	 * @param param
	 */
	public void setQueryParams(int type, int param) {
		// type is normally a PoiQueryParamsType key. Both values go to native code unchecked.
		if (mInited) {
			Logger.d(8, TAG, "[setQueryParams] -> type = " + type + ", value = "
					+ param);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeSetQueryParams(type, param);
				}
			}
		} else {
			Logger.e(TAG, "[setOnlineQueryParams] -> Uninitialized!");
		}
	}

	private static native void nativeSetQueryParams(int type, int param);

	/**
	 * Set host address
	 * 
	 * @param hostType
	 * @param url
	 */
	public void setHostUrl(int hostType, String url) {
		if (mInited) {
			Logger.d(8, TAG, "[setHostUrl] -> type = " + hostType + ", url = "
					+ url);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeSetHostUrl(hostType, url);
				}
			}
		} else {
			Logger.e(TAG, "[setHostUrl] -> Uninitialized!");
		}
	}

	private static native void nativeSetHostUrl(int hostType, String url);

	/**
	 * Get host address
	 * 
	 * @param hostType
	 * @return host address
	 */
	public String getHostUrl(int hostType) {
		// Returns null in three cases: the engine is not initialized, native code returns null, or
		// it returns an empty string. For example, a native "" becomes null, so callers only need
		// a null check.
		String url = null;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					url = nativeGetHostUrl(hostType);
				}
			}
			// TextUtils.isEmpty is true for null and for "", so both fold into null here.
			if (url == null || TextUtils.isEmpty(url)) {
				url = null;
			}
			Logger.d(8, TAG, "[getHostUrl] -> type = " + hostType + ", url = "
					+ url);
		} else {
			Logger.e(TAG, "[getHostUrl] -> Uninitialized!");
		}
		return url;
	}

	private static native String nativeGetHostUrl(int hostType);

	/**
	 * GetDefaultHostUrl
	 * 
	 * @param hostType
	 * @return default host address
	 */
	public String getDefaultHostUrl(int hostType) {
		// Works like getHostUrl but asks native code for the default address of the host type.
		// Empty results are reported as null in the same way.
		String url = null;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					url = nativeGetDefaultHostUrl(hostType);
				}
			}
			if (url == null || TextUtils.isEmpty(url)) {
				url = null;
			}
			Logger.d(8, TAG, "[getDefaultHostUrl] -> type = " + hostType
					+ ", url = " + url);
		} else {
			Logger.e(TAG, "[getDefaultHostUrl] -> Uninitialized!");
		}
		return url;
	}

	private static native String nativeGetDefaultHostUrl(int hostType);

	/**
	 * set Mode
	 * 
	 * @param mode
	 */
	public void setMode(int mode) {
		if (mInited) {
			Logger.d(8, TAG, "[setMode] -> mode = " + mode);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeSetMode(mode);
				}
			}
		} else {
			Logger.e(TAG, "[setMode] -> Uninitialized!");
		}
	}

	private static native void nativeSetMode(int mode);

	/**
	 * Get mode
	 * 
	 * @return mode
	 */
	public int getMode() {
		// Default 0 equals Mode.online, so an uninitialized engine reports online mode.
		int mode = 0;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					mode = nativeGetMode();
				}
			}
			Logger.d(8, TAG, "[getMode] -> mode = " + mode);
		} else {
			Logger.e(TAG, "[getMode] -> Uninitialized!");
		}
		return mode;
	}

	private static native int nativeGetMode();

	/**
	 * has Next Page
	 * 
	 * @return has or not
	 */
	public boolean hasNextPage() {
		// false is returned both when the engine is uninitialized and when native code reports no
		// further page.
		boolean hasNextPage = false;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					hasNextPage = nativeHasNextPage();
				}
			}
			Logger.d(8, TAG, "[hasNextPage] -> " + hasNextPage);
		} else {
			Logger.e(TAG, "[hasNextPage] -> Uninitialized!");
		}
		return hasNextPage;
	}

	private static native boolean nativeHasNextPage();

	/**
	 * Load next page
	 */
	public void loadNextPage(final Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[loadNextPage]");
			synchronized (mSyncObject) {
				if (mInited) {
					nativeLoadNextPage(data);
				}
			}
		} else {
			Logger.e(TAG, "[loadNextPage] -> Uninitialized!");
		}
	}

	private static native void nativeLoadNextPage(final Object data);

	/**
	 * Load previous page
	 */
	public void loadPreviousPage(final Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[loadPreviousPage]");
			synchronized (mSyncObject) {
				if (mInited) {
					nativeLoadPreviousePage(data);
				}
			}
		} else {
			Logger.e(TAG, "[loadPreviousPage] -> Uninitialized!");
		}
	}

	private static native void nativeLoadPreviousePage(final Object data);

	/**
	 * Get first result index
	 * 
	 * @return index
	 */
	public int getCurrentPageFirstResultIndex() {
		// A default of 0 cannot be told apart from a real first index of 0. Call isInited when the
		// difference matters; the same holds for the last index and the page index below.
		int index = 0;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					index = nativeGetCurrentPageFirstResultIndex();
				}
			}
			Logger.d(8, TAG, "[getCurrentPageFirstResultIndex] -> " + index);
		} else {
			Logger.e(TAG, "[getCurrentPageFirstResultIndex] -> Uninitialized!");
		}
		return index;
	}

	private static native int nativeGetCurrentPageFirstResultIndex();

	/**
	 * Get last result index
	 * 
	 * @return index
	 */
	public int getCurrentPageLastResultIndex() {
		int index = 0;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					index = nativeGetCurrentPageLastResultIndex();
				}
			}
			Logger.d(8, TAG, "[getCurrentPageLastResultIndex] -> " + index);
		} else {
			Logger.e(TAG, "[getCurrentPageLastResultIndex] -> Uninitialized!");
		}
		return index;
	}

	private static native int nativeGetCurrentPageLastResultIndex();

	/**
	 * Get current page index
	 * 
	 * @return index
	 */
	public int getCurrentPageIndex() {
		int index = 0;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					index = nativeGetCurrentPageIndex();
				}
			}
			Logger.d(8, TAG, "[getCurrentPageIndex] -> " + index);
		} else {
			Logger.e(TAG, "[getCurrentPageIndex] -> Uninitialized!");
		}
		return index;
	}

	private static native int nativeGetCurrentPageIndex();

	/**
	 * Cancel search
	 */
	public void cancel() {
		if (mInited) {
			Logger.d(8, TAG, "[cancel]");
			synchronized (mSyncObject) {
				if (mInited) {
					nativeCancel();
				}
			}
		} else {
			Logger.e(TAG, "[cancel] -> Uninitialized!");
		}
	}

	private static native void nativeCancel();

	/**
	 * Set the world map region id
	 * 
	 * @param wmrId
	 * @return success or failed
	 */
	public boolean setWmrId(int wmrId) {
		// false covers both an uninitialized engine and a native call that rejects the id.
		boolean set = false;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					set = nativeSetWmrId(wmrId);
				}
			}
			Logger.d(TAG, "[setWmrId] -> id = " + wmrId + ", set " + set);
		} else {
			Logger.e(TAG, "[setWmrId] -> Uninitialized!");
		}
		return set;
	}

	private static native boolean nativeSetWmrId(int wmrId);

	/**
	 * set region mode by given region code
	 * 
	 * @param rgId
	 * @return success or failed
	 */
	public boolean setRegion(String rgId) {
		// Like setWmrId, false means either the engine is uninitialized or native code did not
		// accept rgId.
		boolean setRegion = false;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					setRegion = nativeSetRegion(rgId);
				}
			}
			Logger.d(8, TAG, "[setRegion] -> region = " + rgId + ", " + setRegion);
		} else {
			Logger.e(TAG, "[setRegion] -> Uninitialized!");
		}
		return setRegion;
	}

	private static native boolean nativeSetRegion(String rgId);

	/**
	 * set nation wide
	 */
	public void setWmrNationWide() {
		if (mInited) {
			Logger.d(8, TAG, "[setWmrNationWide]");
			synchronized (mSyncObject) {
				if (mInited) {
					nativeSetWmrNationWide();
				}
			}
		} else {
			Logger.e(TAG, "[setWmrNationWide] -> Uninitialized!");
		}
	}

	private static native void nativeSetWmrNationWide();

	/**
	 * Get Wmr Id
	 * 
	 * @return Wmr id
	 */
	public int getWmrId() {
		// Unlike the other int getters, the uninitialized default here is -1, not 0.
		int wmrId = -1;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					wmrId = nativeGetWmrId();
				}
			}
			Logger.d(8, TAG, "[getWmrId] -> " + wmrId);
		} else {
			Logger.e(TAG, "[setWmrId] -> Uninitialized!");
		}
		return wmrId;
	}

	private static native int nativeGetWmrId();

	/**
	 * classify Keyword
	 * 
	 * @param keyword
	 * @param data
	 * @return keyword type <br>
	 *         0 - normal keyword <br>
	 *         1 - nearby keyword
	 */
	public int classifyKeyword(String keyword, Object data) {
		// data is passed through to native code, and the int returned is expected to match a
		// KeywordType value.
		int type = 0;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					type = nativeClassifyKeyword(keyword, data);
				}
			}
			Logger.d(8, TAG, "[classifyKeyword] -> keyword = " + keyword
					+ ", type = " + type);
		} else {
			Logger.e(TAG, "[classifyKeyword] -> Uninitialized!");
		}
		return type;
	}

	private static native int nativeClassifyKeyword(String keyword, Object data);

	/**
	 * Query by keyword
	 * 
	 * @param keyword
	 * @param pos
	 * @param data
	 */
	public void queryByKeyword(String keyword, Point pos, Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[queryByKeyword] -> keyword = " + keyword);
			synchronized (mSyncObject) {
				if (mInited) {
					if (pos == null) {
						nativeQueryByKeywordWithoutCenter(keyword, data);
					} else {
						nativeQueryByKeyword(keyword, pos.x, pos.y, data);
					}
				}
			}
		} else {
			Logger.e(TAG, "[queryByKeyword] -> Uninitialized!");
		}
	}

	private static native void nativeQueryByKeywordWithoutCenter(
			String keyword, Object data);

	private static native void nativeQueryByKeyword(String keyword, int x,
			int y, Object data);

	/**
	 * Query nearby by keyword
	 * 
	 * @param keyword
	 * @param pos
	 * @param data
	 */
	public void queryNearbyKeyword(String keyword, Point pos, Object data) {
		// pos must be non-null. The debug log dereferences it before the lock is taken, and the
		// same applies to every query method below that takes a Point.
		if (mInited) {
			Logger.d(8, TAG, "[queryNearbyKeyword] -> keyword = " + keyword
					+ ", center is " + pos.toString());
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryNearbyKeyword(keyword, pos.x, pos.y, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryNearbyKeyword] -> Uninitialized!");
		}
	}

	private static native void nativeQueryNearbyKeyword(String keyword, int x,
			int y, Object data);

	/**
	 * Query nearby poi types
	 * 
	 * @param pos
	 * @param categories
	 * @param data
	 */
	public void queryNearbyPoiTypes(Point pos, int[] categories, Object data) {
		// categories must be non-null, and its full length is passed as the count. For example,
		// {5, 9} sends num = 2, and an empty array sends num = 0.
		if (mInited) {
			Logger.d(8, TAG, "[queryNearbyPoiTypes]" + "center is"
					+ pos.toString());
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryNearbyPoiTypes(pos.x, pos.y, categories,
							categories.length, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryNearbyPoiTypes] -> Uninitialized!");
		}
	}

	private static native void nativeQueryNearbyPoiTypes(int x, int y,
			int[] categories, int num, Object data);

	/**
	 * Query nearby by categoryCode
	 * 
	 * @param pos
	 * @param categoryCode
	 * @param data
	 */
	public void queryNearby(Point pos, int categoryCode, Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[queryNearby] -> center is " + pos.toString()
					+ ", type = " + categoryCode);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryNearby(pos.x, pos.y, categoryCode, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryNearby] -> Uninitialized!");
		}
	}

	private static native void nativeQueryNearby(int x, int y, int categoryCode,
			Object data);

	/**
	 * Query by initial
	 * 
	 * @param initial
	 * @param pos
	 * @param data
	 */
	public void queryByInitial(String initial, Point pos, Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[queryByInitial] -> center is " + pos.toString()
					+ ", initial = " + initial);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryByInitial(initial, pos.x, pos.y, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryByInitial] -> Uninitialized!");
		}
	}

	private static native void nativeQueryByInitial(String initial, int x,
			int y, Object data);

	/**
	 * Query by address
	 * 
	 * @param address
	 * @param pos
	 * @param data
	 */
	public void queryByAddress(String address, Point pos, Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[queryByAddress] -> center is " + pos.toString()
					+ ", keyword = " + address);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryByAddress(address, pos.x, pos.y, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryByAddress] -> Uninitialized!");
		}
	}

	private static native void nativeQueryByAddress(String address, int x,
			int y, Object data);

	/**
	 * Query cross roads
	 * 
	 * @param keyword
	 * @param pos
	 * @param data
	 */
	public void queryCrossRoads(String keyword, Point pos, Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[queryCrossRoads] -> center is " + pos.toString()
					+ ", keyword = " + keyword);
			synchronized (mSyncObject) {
				if (mInited) {
					// The native method returns a boolean, but this method does not pass it on.
					// Callers get no direct sign of whether the query started;
					// nativeQueryBusStations below is treated the same way.
					nativeQueryCrossRoads(keyword, pos.x, pos.y, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryCrossRoads] -> Uninitialized!");
		}
	}

	private static native boolean nativeQueryCrossRoads(String keyword, int x,
			int y, Object data);

	/**
	 * Query bus stations
	 * 
	 * @param keyword
	 * @param pos
	 * @param data
	 */
	public void queryBusStations(String keyword, Point pos, Object data) {
		if (mInited) {
			Logger.d(8, TAG, "[queryBusStations] -> center is " + pos.toString()
					+ ", keyword = " + keyword);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryBusStations(keyword, pos.x, pos.y, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryBusStations] -> Uninitialized!");
		}
	}

	private static native boolean nativeQueryBusStations(String keyword, int x,
			int y, Object data);

	/**
	 * query by current route
	 * 
	 * @param category
	 * @param pos
	 * @param data
	 */
	public void queryByCurrrentRoute(int category, Point pos, Object data) {
		// Passes no route handle, so native code decides which route counts as current.
		// queryByRoute below supplies the route explicitly.
		if (mInited) {
			Logger.d(8, TAG, "[queryByCurrrentRoute] -> pos is " + pos.toString()
					+ ", type = " + category);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryByCurrentRoute(category, pos.x, pos.y, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryByCurrrentRoute] -> Uninitialized!");
		}
	}

	private static native void nativeQueryByCurrentRoute(int category, int x,
			int y, Object data);

	/**
	 * query along assigned route
	 * 
	 * @param routeBase
	 * @param category
	 * @param pos
	 * @param data
	 */
	public void queryByRoute(RouteBase routeBase, int category, Point pos,
			Object data) {
		// routeBase must be non-null. Its long handle from getRouteBase() is read twice, once for
		// the log and once for the native call.
		if (mInited) {
			Logger.d(8, TAG, "[queryByRoute] -> routeBase is "
					+ routeBase.getRouteBase() + ", pos is " + pos.toString()
					+ ", type = " + category);
			synchronized (mSyncObject) {
				if (mInited) {
					nativeQueryByRoute(routeBase.getRouteBase(), category, pos.x,
							pos.y, data);
				}
			}
		} else {
			Logger.e(TAG, "[queryByCurrrentRoute] -> Uninitialized!");
		}
	}

	private static native void nativeQueryByRoute(long routeBase, int category,
			int x, int y, Object data);

	/**
	 * Clear result
	 */
	public void clearResult() {
		// Drops the native result set. Afterwards the result getters report whatever native code
		// holds once it is empty.
		if (mInited) {
			Logger.d(8, TAG, "[clearResult]");
			synchronized (mSyncObject) {
				if (mInited) {
					nativeClearResult();
				}
			}
		} else {
			Logger.e(TAG, "[clearResult] -> Uninitialized!");
		}
	}

	private static native void nativeClearResult();

	/**
	 * Get total result number
	 * 
	 * @return total result number
	 */
	public int getTotalResultNumber() {
		// Returns 0 when the engine is not initialized, the same value as an empty result.
		int number = 0;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					number = nativeGetTotalResultNumber();
				}
			}
			Logger.d(8, TAG, "[getTotalResultNumber] -> number = " + number);
		} else {
			Logger.e(TAG, "[getTotalResultNumber] -> Uninitialized!");
		}
		return number;
	}

	private static native int nativeGetTotalResultNumber();

	/**
	 * Get result number
	 * 
	 * @return result number
	 */
	public int getResultNumber() {
		// Has the same uninitialized default of 0 as getTotalResultNumber.
		int number = 0;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					number = nativeGetResultNumber();
				}
			}
			Logger.d(8, TAG, "[getResultNumber] -> number = " + number);
		} else {
			Logger.e(TAG, "[getResultNumber] -> Uninitialized!");
		}
		return number;
	}

	private static native int nativeGetResultNumber();

	/**
	 * Get the online special result
	 * 
	 * @return PoiFavoriteInfo, or null if it has no name
	 */
	public PoiFavoriteInfo getOnlineSpecialResult() {
		// A returned object whose fav.name is null or empty is reported as null, so callers never
		// receive an unnamed special result.
		PoiFavoriteInfo info = null;
		if (mInited) {
			Logger.d(8, TAG, "[getOnlineSpecialResult]");
			synchronized (mSyncObject) {
				if (mInited) {
					info = nativeGetOnlineSpecialResult();
				}
			}
			if (TextUtils.isEmpty(info.fav.name)) {
				info = null;
			}
		} else {
			Logger.e(TAG, "[getOnlineSpecialResult] -> Uninitialized!");
		}
		return info;
	}

	private static native PoiFavoriteInfo nativeGetOnlineSpecialResult();

	/**
	 * Get result as poi favorite info
	 * 
	 * @param index
	 * @return poi favorite info
	 */
	public PoiFavoriteInfo getResultAsPoiFavoriteInfo(int index) {
		// Returns null when the engine is uninitialized. index is forwarded to native code without
		// a range check.
		PoiFavoriteInfo info = null;
		if (mInited) {
			Logger.d(8, TAG, "[getResultAsPoiFavoriteInfo] -> index = " + index);
			synchronized (mSyncObject) {
				if (mInited) {
					info = nativeGetResultAsPoiFavoriteInfo(index);
				}
			}
		} else {
			Logger.e(TAG, "[getResultAsPoiFavoriteInfo] -> Uninitialized!");
		}
		return info;
	}

	private static native PoiFavoriteInfo nativeGetResultAsPoiFavoriteInfo(
			int index);

	/**
	 * get result route position
	 * 
	 * @param index
	 * @return sideInfo
	 */
	public SideInfo getResultRoutePosition(int index) {
		// Native code returns an int array, and only its first two elements build the SideInfo.
		// For example, {3, 1} gives new SideInfo(3, 1), any later elements are ignored, and null
		// or a one-element array such as {5} logs a warning and returns null.
		SideInfo sideInfo = null;
		if (mInited) {
			Logger.d(8, TAG, "[getResultRoutePosition] -> index = " + index);
			int[] result = null;
			synchronized (mSyncObject) {
				if (mInited) {
					result = nativeGetResultRoutePosition(index);
				}
			}
			if (result != null && result.length >= 2) {
				sideInfo = new SideInfo(result[0], result[1]);
			} else {
				Logger.w(TAG,
						"[getResultRoutePosition] -> Result is null!");
			}
		} else {
			Logger.e(TAG, "[getResultRoutePosition] -> Uninitialized!");
		}
		return sideInfo;
	}

	private static native int[] nativeGetResultRoutePosition(int index);

	/**
	 * Sort by distance
	 */
	public void sortByDistance() {
		// Reorders the native result set in place. Indexes used with getResultAsPoiFavoriteInfo
		// refer to the new order after this call.
		if (mInited) {
			Logger.d(8, TAG, "[sortByDistance]");
			synchronized (mSyncObject) {
				if (mInited) {
					nativeSortByDistance();
				}
			}
		} else {
			Logger.e(TAG, "[sortByDisntanc] -> Uninitialized!");
		}
	}

	private static native void nativeSortByDistance();

	/**
	 * Sort by default
	 */
	public void sortByDefault() {
		// Reorders the native result set by the engine's default ordering, which changes which
		// result each index refers to.
		if (mInited) {
			Logger.d(8, TAG, "[sortByDefault]");
			synchronized (mSyncObject) {
				if (mInited) {
					nativeSortByDefault();
				}
			}
		} else {
			Logger.e(TAG, "[sortByDefault] -> Uninitialized!");
		}
	}

	private static native void nativeSortByDefault();

	/**
	 * Get rwd
	 * 
	 * @param poiAddrString
	 * @return rwd string
	 */
	public String getRwd(String poiAddrString) {
		// Unlike getHostUrl, an empty native string is returned as it is and not turned into null.
		// Null comes back only when the engine is uninitialized or native code returns null.
		String rwd = null;
		if (mInited) {
			synchronized (mSyncObject) {
				if (mInited) {
					rwd = nativeGetRwd(poiAddrString);
				}
			}
			Logger.d(8, TAG, "[getRwd] input is " + poiAddrString
					+ ", result is " + rwd);
		} else {
			Logger.e(TAG, "[getRwd] -> Uninitialized!");
		}
		return rwd;
	}

	private static native String nativeGetRwd(String poiAddrString);
}
