/*
 * Wraps a native point-of-interest search engine behind a single long handle that the constructor
 * creates and that finalize releases through cleanUp. Each public method checks that the handle is
 * nonzero and passes its arguments to a matching static native method. If the handle is zero, the
 * method logs an error and returns a fallback such as 0, false, null or Error.otherError. Search
 * settings, results, paging and the city/region/POI hierarchy all live in native state, and the
 * Java object keeps only the handle. The Java side enforces no call order, so setters such as
 * setCenter or setKeyword must run before startSearch for the native search to see them. The
 * nested classes hold int constants, and a Listener is handed to native code through setListener.
 */
package com.ellaza.poiquery;

import android.graphics.Point;

import com.ellaza.mapdal.Logger;
import com.ellaza.navi.RouteBase;

public class PoiSearch {

	private static final String TAG = "[PoiSearch]";

	/**
	 * Int codes in the form that getError returns. The class is a non-static inner class, but its
	 * members are compile-time constants, so they can be read as PoiSearch.Error.none without any
	 * instance.
	 */
	public class Error {
		public static final int none = 0;
		public static final int notInMainThread = 1;
		public static final int notInitialization = 2;
		public static final int invalidKeyword = 3;
		public static final int invalidCity = 4;
		public static final int invalidCenter = 5;
		public static final int invalidFilter = 6;
		public static final int invalidShapePoint = 7;
		public static final int isQuerying = 8;
		public static final int noResult = 9;
		public static final int httpError = 10;
		public static final int timeout = 11;
		public static final int outOfIndex = 12;
		public static final int otherError = 13;
        public static final int noSupport = 14;
        public static final int noData = 15;
	}
	
	/**
	 * Values for setChildrenLevel and getChildrenLevel. The getter's fallback of 0 equals none.
	 */
	public class ChildrenLevel {
	    public static final int none = 0;   // 不支持列表帽子
		public static final int first = 1;  // 列表帽子只显示一级
		public static final int second = 2; // 列表帽子显示二级
	}
	
	/**
	 * Event codes start at 1, so 0 is not a valid event value.
	 */
	public class Event {
		public static final int queryStarted = 1; // 查询开始
		public static final int queryCancelled = 2; // 查询取消
        public static final int queryFinished = 3;   // 查询结束
        public static final int queryFailed = 4; // 查询失败
        public static final int pageLoaded = 5; // 翻页完成
	}

	/**
	 * setListener passes the listener straight to nativeSetCallback, so the int that onPoiSearch
	 * receives and the thread it runs on are decided in native code.
	 */
	public interface Listener {
		public void onPoiSearch(int event);
	}

	private Listener mListener = null;
	/**
	 * Native handle from nativeCreate. A value of 0 means there is no usable native object, either
	 * because nativeCreate returned 0 or because cleanUp already released it. Every public method
	 * tests this value before any native call.
	 */
	private long mHandle = 0;

	// ////native methods ////////////
	private static native long nativeCreate();

	/**
	 * After this call the handle must not be passed to any native method again, which is why
	 * cleanUp zeroes mHandle straight after it.
	 */
	private static native void nativeDestroy(long nativePtr);

	private static native void nativeSetCenter(long nativePtr, int x, int y);

	/**
	 * Takes only the handle, so the keyword, center, city and range must already be in native
	 * state from the setters.
	 */
	private static native void nativeSearch(long nativePtr);

	private static native int nativeSearchWithKeyword(long nativePtr, String keyword);
	
	/**
	 * The route travels as the long from RouteBase.getRouteBase(), not as the Java object.
	 */
	private static native void nativeSearchAlongRoute(long nativePtr, String keyword,
			long routeBase);

	private static native void nativeSelect(long nativePtr, int itemType, int index);
	
	private static native boolean nativeBack(long nativePtr);

	private static native void nativeSetCallback(long nativePtr, Listener listener);

	private static native void nativeCancel(long nativePtr);

	private static native boolean nativeHasNextPage(long nativePtr);

	private static native void nativeLoadNextPage(long nativePtr);

	private static native void nativeLoadNextEnroutePage(long nativePtr);

	// ////local methods ////////////
	private void cleanUp() {
		// The guard makes cleanUp safe to call twice: the second call finds 0 and does nothing.
		// Zeroing the field also sends every later public call into its error branch.
		if (mHandle != 0) {
			nativeDestroy(mHandle);
			mHandle = 0;
			Logger.d(TAG, this + "[cleanUp] PoiSearch cleanUp finished");
		}
	}

	public PoiSearch() {
		Logger.d(TAG, this + "[init] PoiSearch constructor");
		// If nativeCreate returns 0, the object stays usable only in the sense that every method
		// logs and returns its fallback.
		mHandle = nativeCreate();
	}

	/**
	 * 设置搜索的中心点
	 * 
	 * @param point 中心点
	 */
	public void setCenter(Point point) {
		// point is dereferenced only inside this branch. A null point throws NullPointerException
		// when a handle exists, and is silently ignored when there is none.
		if (mHandle != 0) {
			Logger.d(TAG, "[setCenter] center is " + point);
			nativeSetCenter(mHandle, point.x, point.y);
		} else
			Logger.e(TAG, "[setCenter] Handle is null");
	}

	/**
	 * 开始搜索
	 */
	public void startSearch() {
		if (mHandle != 0) {
			Logger.d(TAG, "[startSearch] start");
			nativeSearch(mHandle);
		} else
			Logger.e(TAG, "[startSearch] Handle is null");
	}

	/**
	 * 根据关键字进行搜索
	 * 
	 * @param keyword
	 * @return 原生层返回的结果，句柄无效时为0
	 */
	public int searchWithKeyword(String keyword) {
		int result = 0;
		if (mHandle != 0) {
			Logger.d(TAG, "[searchWithKeyword] Keyword is " + keyword);
			// The native return value is passed through unchanged. When there is no handle the
			// result is 0, and the caller cannot tell that apart from a native 0.
			result = nativeSearchWithKeyword(mHandle, keyword);
		} else
			Logger.e(TAG, "[searchWithKeyword] Handle is null");
		return result;
	}

	/**
	 * 进行沿途搜索
	 * 
	 * @param keyword 关键词
	 * @param routeBase  路线
	 */
	public void searchAlongRoute(String keyword, RouteBase routeBase) {
		if (mHandle != 0) {
			Logger.d(TAG, "[searchWithKeyword] Keyword is " + keyword + ", routebase is"
					+ routeBase);
			// routeBase is dereferenced before the native call, so a null route throws
			// NullPointerException here, but only when the handle is valid.
			nativeSearchAlongRoute(mHandle, keyword, routeBase.getRouteBase());
		} else
			Logger.e(TAG, "[searchWithKeyword] Handle is null");
	}

	/**
	 * 选择条目进行查询，有三个层次结构：城市->区域->兴趣点，分别用 {@link BaseItem} 的itemType。select
	 * 函数需要传入对应的ItemType和序号。
	 * 
	 * @param itemType
	 * @param index
	 */
	public void select(int itemType, int index) {
		if (mHandle != 0) {
			Logger.d(TAG, "[selectSearch] ItemType is " + itemType + ", index is " + index);
			// Java does not check itemType or index, so both go to native code exactly as given.
			nativeSelect(mHandle, itemType, index);
		} else
			Logger.e(TAG, "[selectSearch] Handle is null");
	}

	/**
	 * 回退（从兴趣点开始查询将回到父区域，从区域开始查询将回到父城市），返回false说明请不到顶层
	 * 
	 * @return
	 */
	public boolean backSearch() {
		boolean result = false;
		if (mHandle != 0) {
			// false covers both the native "cannot go back further" answer and a missing handle.
			// Only the log tells these two cases apart.
			result = nativeBack(mHandle);
			Logger.d(8, TAG, "[backSearch] backSearch " + result);
		} else
			Logger.e(TAG, "[backSearch] Handle is null");
		return result;
	}

	/**
	 * 设置回调
	 * 
	 * @param listener
	 */
	public void setListener(Listener listener) {
		if (mHandle != 0) {
			// The listener is given only to native code, so replacing it needs another setListener
			// call on a live handle.
			nativeSetCallback(mHandle, listener);
		} else
			Logger.e(TAG, "[setCallBack] Handle is null");
	}

	/**
	 * 获取错误码
	 * 
	 * @return
	 */
	public int getError() {
		// With no handle the result is Error.otherError (13), not Error.none (0), so the caller
		// sees a failure rather than a success.
		int result = Error.otherError;
		if (mHandle != 0) {
			result = nativeGetError(mHandle);
		} else
			Logger.e(TAG, "[getError] Handle is null");
		return result;
	}
	
	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrorInfo() {
		// null here means either that there is no handle or that the native layer returned null.
		String result = null;
		if (mHandle != 0) {
			result = nativeGetErrorInfo(mHandle);
		} else
			Logger.e(TAG, "[getErrorInfo] Handle is null");
		return result;
	}
	
	/**
	 * 取消搜索
	 */
	public void cancelSearch() {
		if (mHandle != 0) {
			nativeCancel(mHandle);
		} else
			Logger.e(TAG, "[cancelSearch] Handle is null");
	}
	
	/**
	 * 是否还有下一页
	 * @return
	 */
	public boolean hasNextPage() {
		boolean result = false;
		if (mHandle != 0) {
			// With no handle this returns false, so a loop such as while (hasNextPage())
			// loadNextPage() ends at once instead of calling native code.
			result = nativeHasNextPage(mHandle);
		} else
			Logger.e(TAG, "[cancelSearch] Handle is null");
		return result;
	}
	
	/**
	 * 请求下一页
	 */
	public void loadNextPage() {
		if (mHandle != 0) {
			nativeLoadNextPage(mHandle);
		} else
			Logger.e(TAG, "[loadNextPage] Handle is null");
	}
	
	/**
     * 沿途搜索翻页
     */
    public void loadNextEnroutePage() {
        if (mHandle != 0) {
            nativeLoadNextEnroutePage(mHandle);
        } else
            Logger.e(TAG, "[loadNextEnroutePage] Handle is null");
    }

	// /setget methods
	private static native Object nativeGetCenter(long nativePtr);
	/**
	 * The setter and getter natives below each back one public wrapper, and, like every other
	 * native here, take the handle as their first argument.
	 */
	private static native void nativeSetRange(long nativePtr, int range);
	private static native int nativeGetRange(long nativePtr);
	private static native void nativeSetKeyword(long nativePtr, String keyword);
	private static native String nativeGetKeyword(long nativePtr);
	private static native void nativeSetSearchUrl(long nativePtr, String url);
	private static native String nativeGetSearchUrl(long nativePtr);
	private static native void nativeSetDataPreference(long nativePtr, int preference);
	private static native int nativeGetDataPreference(long nativePtr);
	private static native boolean nativeSetCity(long nativePtr, String city);
	private static native String nativeGetCity(long nativePtr);
	private static native void nativeForceNearBy(long nativePtr, boolean bForce);
	private static native boolean nativeIsNearBy(long nativePtr);
	private static native void nativeSetChildrenLevel(long nativePtr, int level);
	private static native int nativeGetChildrenLevel(long nativePtr);
	private static native void nativeSetPageSize(long nativePtr, int nSize);
	private static native int nativeGetPageSize(long nativePtr);
	private static native int nativeGetError(long nativePtr);
	private static native String nativeGetErrorInfo(long nativePtr);
	
	private static native void nativeSetMaxResultNum(long nativePtr, int nNum);
	
	private static native void nativeSetMaxDistance(long nativePtr, int nDistance);
	
	private static native void nativeSetMaxRadius(long nativePtr, int nRadius);
	
	private static native void nativeSetCompensation(long nativePtr, boolean enable);
	
	private static native boolean nativeIsCompensationEnabled(long nativePtr);
	
	private static native void nativeEnableOnlySearchInCurrentRegion(long nativePtr, boolean enable);
	
	private static native boolean nativeIsOnlySearchInCurrentRegion(long nativePtr);
	
	private static native void nativeSortByDistance(long nativePtr);

	private static native int nativeGetTotalPoiNum(long nativePtr);

	/**
	 * Returns a RegionPoiItem directly, so getCurrentRegionPoiItem needs no cast, unlike
	 * getPoiItemByIndex.
	 */
	private static native RegionPoiItem nativeGetCurrentRegion(long nativePtr);

	/**
	 * 获取兴趣点的总结果数，自动适配混合搜索中模式
	 */
	public int getTotalPoiItemSum() {
		int totalPoiNum = 0;
		if (mHandle != 0) {
			// A total across all results, unlike getCurrentPoiNum, which counts only the page now
			// loaded.
			totalPoiNum = nativeGetTotalPoiNum(mHandle);
			Logger.d(8, TAG, "[getTotalPoiNum] the total poi num is " + totalPoiNum);
		} else
			Logger.e(TAG, "[getTotalPoiNum] Handle is null");
		return totalPoiNum;
	}

	/**
	 * 获得当前页的Poi数目
	 * 
	 */
	public int getCurrentPoiNum() {
		int index = 0;
		if (mHandle != 0) {
			// Item type 1 is the POI type according to getItemByIndex's doc comment, so this call
			// is the same as getItemNum(1).
			index = nativeGetItemNum(mHandle, 1);
			Logger.d(8, TAG, "[getCurrentPoiNum] poi num in current page is " + index);
		} else
			Logger.e(TAG, "[getCurrentPoiNum] Handle is null");
		return index;
	}

	/**
	 * 获取兴趣点信息 index 索引从0开始，自动适配混合搜索中模式。
	 */
	public PoiItem getPoiItemByIndex(int index) {
		PoiItem item = null;
		if (mHandle != 0) {
			// Same as (PoiItem) getItemByIndex(1, index). A null result passes the cast, but any
			// other BaseItem subtype would throw ClassCastException. Indexes start at 0, so with
			// 10 POIs on the page the valid range is 0 to 9.
			item = (PoiItem) nativeGetItemByIndex(mHandle, 1, index);
			Logger.d(8, TAG, "[getPoiItemByIndex] index = " + index);
		} else
			Logger.e(TAG, "[getPoiItemByIndex] Handle is null");
		return item;
	}
	
	/**
	 * 获取当前行政区域信息。
	 */
	public RegionPoiItem getCurrentRegionPoiItem() {
	    RegionPoiItem item = null;
        if (mHandle != 0) {
        	item = nativeGetCurrentRegion(mHandle);
            Logger.d(8, TAG, "[getCurrentRegionPoiItem] get current regionPoiItem ");
        } else
            Logger.e(TAG, "[getCurrentRegionPoiItem] Handle is null");
        return item;
	}
	
	/**
	 * 重要，用于在结果中会有Poi列表帽子的情况下，控制返回的结果应该显示到几级
	 * none是要求结果全部为Poi
	 * first是要求结果中有一级帽子，不会展示二级帽子
	 * second是要求结果中先一级帽子，再二级帽子
	 * @param level 
	 * @see ChildrenLevel
	 */
	public void setChildrenLevel(int level) {
		if (mHandle != 0) {
			Logger.d(8, TAG, "[setChildrenLevel] set level to " + level);
			// The level is not checked in Java, so values outside ChildrenLevel 0 to 2 reach
			// native code as they are.
			nativeSetChildrenLevel(mHandle, level);
		} else
			Logger.e(TAG, "[setChildrenLevel] Handle is null");
	}
    
	/**
	 * 获取列表帽子级数
	 * @return 列表帽子级数
	 * @see ChildrenLevel
	 */
	public int getChildrenLevel() {
		// The fallback of 0 equals ChildrenLevel.none, so with no handle the result reads as "no
		// list headers".
		int level = 0;
		if (mHandle != 0) {
			level = nativeGetChildrenLevel(mHandle);
			Logger.d(8, TAG, "[getChildrenLevel] get level : " + level);
		} else
			Logger.e(TAG, "[getChildrenLevel] Handle is null");
		return level;
	}
	
    /**
     * 设置搜索半径，只对 范围搜索的结果有效
     * @param range 半径
     */
    public void setRange(int range) {
        if (mHandle != 0) {
            Logger.d(8, TAG, "[setRange] set range to " + range + " meters");
            // No bounds check: zero or negative ranges go straight to native code.
            nativeSetRange(mHandle, range);
        } else
            Logger.e(TAG, "[setRange] Handle is null");
    }
    
    /**
     * 获取搜索半径
     * @return 返回搜索半径，单位米
     */
    public int getRange() {
        int range = 0;
        if (mHandle != 0) {
            range = nativeGetRange(mHandle);
            Logger.d(8, TAG, "[getRange] current range  " + range + " meters");
        } else
            Logger.e(TAG, "[setRange] Handle is null");
        return range;
    }
	
    /**
     * 设置关键字
     * @param keyword 关键字
     */
    public void setKeyword(String keyword) {
        if (mHandle != 0) {
            Logger.d(8, TAG, "[setKeyword] Keyword　is " + keyword);
            // The keyword, null included, is forwarded as is. startSearch later uses whatever
            // native state this sets.
            nativeSetKeyword(mHandle, keyword);
        } else
            Logger.e(TAG, "[setKeyword] Handle is null");
    }
    
    /**
     * 获取当前关键字
     * @return 当前关键字
     */
    public String getKeyword() {
        String keyword = null;
        if (mHandle != 0) {
            keyword = nativeGetKeyword(mHandle);
            Logger.d(8, TAG, "[getKeyword] current Keyword is " + keyword);
        } else
            Logger.e(TAG, "[getKeyword] Handle is null");
        return keyword;
    }
    
    /**
     * 设置搜索URL
     * @param url
     */
    public void setSearchUrl(String url) {
        if (mHandle != 0) {
            Logger.d(TAG, "[setSearchUrl] url is " + url);
            nativeSetSearchUrl(mHandle, url);
        } else
            Logger.e(TAG, "[setSearchUrl] Handle is null");
    }
    
    /**
     * 获取当前使用的 URL
     * @return 当前使用的url
     */
    public String getSearchUrl() {
        String url = null;
        if (mHandle != 0) {
            // Unlike the other getters, this one logs a missing handle through Logger.d in its
            // else branch, not Logger.e.
            url = nativeGetSearchUrl(mHandle);
            Logger.d(8, TAG, "[getSearchUrl] current url is " + url);
        } else
            Logger.d(8, TAG, "[getSearchUrl] Handle is null");
        return url;
    }
    
    /**
     * 设置收索数据选项，目前主要用于 本地或在线搜索
     * @see DataPreference 
     * @param preference
     */
    public void setDataPreference(int preference) {
        if (mHandle != 0) {
            Logger.d(8, TAG, "[setDataPreference] set dataPreference to " + preference);
            nativeSetDataPreference(mHandle, preference);
        } else
            Logger.e(TAG, "[setDataPreference] Handle is null");
    }

    /**
     * 获取当前搜索支持选项
     * @see DataPreference
     * @return
     */
    public int getDataPreference() {
        int preference = 0;
        if (mHandle != 0) {
            preference = nativeGetDataPreference(mHandle);
            Logger.d(8, TAG, "[getDataPreference] current dataPreference is" + preference);
        } else
            Logger.e(TAG, "[getDataPreference] Handle is null");
        return preference;
    }
    
    /**
     * 设置查询城市
     * @param city
     * @return
     */
    public boolean setCity(String city) {
        boolean result = false;
        if (mHandle != 0) {
            Logger.d(8, TAG, "[setCity] set city " + city);
            // false means either that native code rejected the city or that there is no handle.
            result = nativeSetCity(mHandle, city);
        } else
            Logger.e(TAG, "[setCity] Handle is null");
        return result;
    }
    
    /**
     * 获取当前查询的城市
     * @return
     */
    public String getCity() {
        String city = null;
        if (mHandle != 0) {
            city = nativeGetCity(mHandle);
            Logger.d(8, TAG, "[getCity] get city " + city);
        } else
            Logger.e(TAG, "[getCity] Handle is null");
        return city;
    }
    
    /**
     * 强制使用范围收索
     * 
     * @param isNearBySearch， true 强制使用范围收索， false 不使用范围收索， 具体要看地图的滚动
     */
    public void forceNearBy(boolean isNearBySearch) {
        if (mHandle != 0) {
            Logger.d(8, TAG, "[forceNearBy] set NearBy " + isNearBySearch);
            // true forces a range search around the center. With false, the choice is left to
            // native code.
            nativeForceNearBy(mHandle, isNearBySearch);
        } else
            Logger.e(TAG, "[forceNearBy] Handle is null");
    }
    
    /**
     * 是否使用范围搜索
     * @return
     */
    public boolean isNearBy() {
        boolean result = false;
        if (mHandle != 0) {
            result = nativeIsNearBy(mHandle);
            Logger.d(8, TAG, "[isNearBy] is NearBy Search? " + result);
        } else
            Logger.e(TAG, "[forceNearBy] Handle is null");
        return result;
    }
   
    /**
     * 设置每页展示条数
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        if (mHandle != 0) {
            Logger.d(8, TAG, "[setPageSize] set pageSize " + pageSize);
            // The page size is not checked in Java, so zero or negative values reach native code
            // unchanged.
            nativeSetPageSize(mHandle, pageSize);
        } else
            Logger.e(TAG, "[setPageSize] Handle is null");
    }
    
    /**
     * 获取每页展示条数
     * @return
     */
    public int getPageSize() {
        int pageSize = 0;
        if (mHandle != 0) {
            pageSize = nativeGetPageSize(mHandle);
            Logger.d(8, TAG, "[getPageSize] current pageSize is " + pageSize);
        } else
            Logger.e(TAG, "[getPageSize] Handle is null");
        return pageSize;
    }
    
    /**
     * 设置最大收索结果数
     * @param maxResultNum
     */
    public void setMaxResultNum(int maxResultNum) {
    	if (mHandle != 0) {
    		Logger.d(8, TAG, "[setMaxResultNum] max num is " + maxResultNum);
    		// Only a setter exists for this limit, so the value cannot be read back through this
    		// class. The same holds for max distance and max radius below.
    		nativeSetMaxResultNum(mHandle, maxResultNum);
    	} else
    		Logger.e(TAG, "[setMaxResultNum] Handle is null");
    }
    
    /**
     * 设置最大距离
     * @param maxDistance
     */
    public void setMaxDistance(int maxDistance) {
    	if (mHandle != 0) {
    		Logger.d(8, TAG, "[setMaxDistance] max distance is " + maxDistance);
    		nativeSetMaxDistance(mHandle, maxDistance);
    	} else
    		Logger.e(TAG, "[setMaxDistance] Handle is null");
    }
    
    /**
     * 设置最大半径
     * @param maxRadius
     */
    public void setMaxRadius(int maxRadius) {
    	if (mHandle != 0) {
    		Logger.d(8, TAG, "[setMaxRadius] max radius is " + maxRadius);
    		nativeSetMaxRadius(mHandle, maxRadius);
    	} else
    		Logger.e(TAG, "[setMaxRadius] Handle is null");
    }
    
    /**
     * 设置是否启用补偿
     * @param enable
     */
    public void enableCompensation(boolean enable) {
    	if (mHandle != 0) {
    		Logger.d(8, TAG, "[enableCompensation] enabled? " + enable);
    		// Maps to nativeSetCompensation, and isCompensationEnabled reads the same native flag
    		// back.
    		nativeSetCompensation(mHandle, enable);
    	} else
    		Logger.e(TAG, "[enableCompensation] Handle is null");
    }
    
    /**
     * 是否启用补偿
     * @return
     */
    public boolean isCompensationEnabled() {
    	boolean result = false;
    	if (mHandle != 0) {
    		result = nativeIsCompensationEnabled(mHandle);
    		Logger.d(8, TAG, "[isCompensationEnabled] " + result);
    	} else
    		Logger.e(TAG, "[isCompensatinEnabled] Handle is null");
    	return result;
    }
    
    /**
     * 按照到搜索中心的距离由近到远排序
     */
    public void sortByDistance() {
    	if (mHandle != 0) {
    		Logger.d(8, TAG, "[sortByDistance] sortByDistance");
    		// Sorting acts on the results already held in native state, so it only has an effect
    		// after a search has produced results.
    		nativeSortByDistance(mHandle);
    	} else
    		Logger.e(TAG, "[sortByDistance] Handle is null");
    }
    
	/**
	 * This is the only path in this class that calls cleanUp, so the native object lives until the
	 * garbage collector finalizes this instance, which may happen late or not at all.
	 */
	@Override
	protected void finalize() {
		Logger.d(TAG, "finalize");
		cleanUp();
		// Object.finalize declares Throwable, and catching it here lets this override drop the
		// throws clause, with cleanUp already done before the superclass step.
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The itemType picks the hierarchy level. getCurrentPoiNum and getPoiItemByIndex both fix it
	 * at 1 for POIs.
	 */
	private static native int nativeGetItemNum(long nativePtr, int itemType);

	private static native BaseItem nativeGetItemByIndex(long nativePtr, int itemType, int index);

	private static native boolean nativeIsCurrentDistrictChanged(long nativePtr);

	private static native void nativeClearResult(long nativePtr);

	/**
	 * 获取兴趣点总数量或者当前所处的区域结构中的子节点数量
	 * 
	 */
	public int getItemNum(int itemType) {
		// Despite its name, index holds a count. It stays 0 when there is no handle.
		int index = 0;
		if (mHandle != 0) {
			Logger.d(8, TAG, "[getItemNum] itemType = " + itemType);
			index = nativeGetItemNum(mHandle, itemType);
		} else
			Logger.e(TAG, "[getItemNum] Handle is null");

		return index;
	}

	/**
	 * 获取条目信息。 index 索引从0开始，itemType 为 1时代表为兴趣点。
	 */
	public BaseItem getItemByIndex(int itemType, int index) {
		BaseItem item = null;
		if (mHandle != 0) {
			Logger.d(8, TAG, "[getItemByIndex] itemType = " + itemType + "，index = " + index);
			// No cast is made, so the caller gets whichever BaseItem subtype the native layer
			// returns for this itemType.
			item = nativeGetItemByIndex(mHandle, itemType, index);
		} else
			Logger.e(TAG, "[getItemByIndex] Handle is null");

		return item;
	}

	/**
	 * 当前的区域是否已经发生变化。
	 * 
	 */
	public boolean isCurrentDistrictChanged() {
		boolean isCur = false;

		if (mHandle != 0) {
			Logger.d(8, TAG, "[isCurrentDistrictChanged]");
			// false is also returned when there is no handle, which looks the same as "district
			// unchanged".
			isCur = nativeIsCurrentDistrictChanged(mHandle);
		} else
			Logger.e(TAG, "[isCurrentDistrictChanged] Handle is null");
		return isCur;
	}

	/**
	 * 设置是否只在当前区域内进行搜索。
	 * 
	 */
	public void enableOnlySearchInCurrentRegion(boolean isOnlySearchInCurrentRegion) {
		if (mHandle != 0) {
			Logger.d(8, TAG, "[enableOnlySearchInCurrentRegion] isOnlySearchInCurrentRegion = "
					+ isOnlySearchInCurrentRegion);
			// Maps to nativeEnableOnlySearchInCurrentRegion, and isOnlySearchInCurrentRegion reads
			// the same native flag back.
			nativeEnableOnlySearchInCurrentRegion(mHandle, isOnlySearchInCurrentRegion);
		} else
			Logger.e(TAG, "[enableOnlySearchInCurrentRegion] Handle is null");
	}

	/**
	 * 当前是否只在当前区域内进行搜索。
	 * 
	 */
	public boolean isOnlySearchInCurrentRegion() {
		boolean isCur = false;

		if (mHandle != 0) {
			Logger.d(8, TAG, "[isOnlySearchInCurrentRegion]");
			// With no handle the result is false, which looks the same as the restriction being
			// off.
			isCur = nativeIsOnlySearchInCurrentRegion(mHandle);
		} else
			Logger.e(TAG, "[isOnlySearchInCurrentRegion] Handle is null");

		return isCur;
	}

	/**
	 * 清除已有的搜索结果。
	 * 
	 */
	public void clearResult() {
		if (mHandle != 0) {
			Logger.d(8, TAG, "[clearResult]");
			// Clears only the native results. The handle remains valid for further searches.
			nativeClearResult(mHandle);
		} else
			Logger.e(TAG, "[clearResult] Handle is null");
	}

}
