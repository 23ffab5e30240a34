/*
 * Wraps a native route object, identified by a long handle, and exposes its length, time, tolls,
 * guidance descriptions, segments, traffic (TMC) data and geometry through static native calls.
 * Every public accessor follows one pattern: if the handle is non-zero it forwards to the matching
 * native method, otherwise it logs a warning and returns a fixed fallback such as 0, false, null
 * or a listed constant. The constructor takes a native reference and records the instance in a
 * static list under mSynObject. release() removes the instance from that list, drops the reference
 * and zeroes the handle, after which every accessor takes the fallback path. releaseAll() releases
 * every instance still listed, and finalize() drops the reference only if the handle is still
 * non-zero.
 */
package com.ellaza.navi;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.ellaza.mapdal.DateTime;
import com.ellaza.mapdal.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * @ClassName: RouteBase
 * @Description: 描述一条路线
 */
public class RouteBase {

	/**
	 * Prefix for every log line this class writes, including those from the static releaseAll().
	 */
	private static final String TAG = "[RouteBase]";

	public static final int NO_USE_CURRENT_DISTANCE = Integer.MAX_VALUE;

	/**
	 * These inner classes hold only compile-time int constants, so callers read them as
	 * RouteBase.Type.offline and so on without needing a RouteBase instance, even though the
	 * classes are not static.
	 */
	public class Type {
		/**
		 * Also the value getType() returns when the handle is 0.
		 */
		public static final int offline = 1;
		public static final int online = 2;
	}
	
	/**
	 * Values for setDirectionsFlag(). They are passed through unchecked, so any int reaches the
	 * native side.
	 */
	public class DirectionsFlag{
		public static final int origin = 0;
		public static final int merged = 1;
		public static final int expand = 2;
	}
	
	/**
	 * Values for setTmcStyle(). normal is also what getTmcStyle() returns when the handle is 0.
	 */
	public class TmcStyle {
		public static final int normal = 1;
		public static final int weaker = 2;
	}

	/**
	 * Values for setRouteDescriptionItemStyle(), which passes them through unchecked.
	 */
	public class RouteDescriptionStyle {
		public static final int defaultMode = 0;
		public static final int nameOnly = 1;
	}
	
	/**
	 * Codes to compare against getSegmentPriority() results. They run from 0 to 6 and then from 8
	 * to 11, with no constant for 7. None of them equals the -1 that getSegmentPriority() returns
	 * for a zero handle.
	 */
	public class SegmentPriority {
		/**
		 * 高速 <br>
		 */
  		public static final int highway = 0;
  		/**
  		 * 快速路 <br>
  		 */
  		public static final int expWay = 1;
  		/**
  		 * 主干道 <br>
  		 */
  		public static final int arterial = 2;
  		/**
  		 * 次干道 <br>
  		 */
  		public static final int localMajor = 3;
  		/**
  		 * 普通道路 <br>
  		 */
  		public static final int local = 4;
  		/**
  		 * 便捷路 <br>
  		 */
  		public static final int localPath = 5;
  		/**
  		 * 小道 <br>
  		 */
  		public static final int localMinor = 6;
  		/**
  		 * 其他 <br>
  		 */
  		public static final int other = 8;
  		/**
  		 * 自行车专用路 <br>
  		 */
		public static final int bicycleLane = 9; 
		/**
		 * 轮渡 <br>
		 */
		public static final int sailingRoute = 10;
		/**
		 * 人行步道 <br>
		 */
		public static final int pedestrian = 11;

	}

	/**
	 * Every RouteBase built with a non-zero handle is added here by the constructor and removed
	 * again by release(). releaseAll() reads it, and all access goes through mSynObject.
	 */
	private static ArrayList<RouteBase> mNeedReleasedRouteBases = new ArrayList<RouteBase>();
	/**
	 * Guards only the static list. The native calls made by the accessors run without it, while
	 * the constructor's nativeAddRef runs inside it.
	 */
	private static Object mSynObject = new Object();
	/**
	 * Native handle, where 0 means there is no native object. Only the constructor, release() and
	 * finalize() write it, and every public method checks it before making a native call.
	 */
	private long mRouteBase = 0;

	/**
	 * Every native method is static and receives the handle explicitly, so the Java object carries
	 * no native state beyond mRouteBase. nativeAddRef and nativeRelease form a pair: the
	 * constructor makes one nativeAddRef call per non-zero instance, and release() or finalize()
	 * makes the matching nativeRelease call.
	 */
	private native static void nativeAddRef(long routeBase);

	private native static void nativeRelease(long routebase);

	private native static int nativeGetType(long routebase);

	private native static int nativeGetLength(long routebase);

	private native static int nativeGetEstimatedTime(long routebase);

	private native static int nativeGetToolCharge(long routebase);
	
	private native static boolean nativeHasToll(long routebase);
	
	private native static boolean nativeHasHighway(long routebase);
	
	private native static boolean nativeHasSailingRoute(long routebase);

	private native static RoutePlan nativeGetPlan(long routebase);

	private native static int nativeGetStartDirection(long routebase);

	private native static Rect nativeGetBoundingBox(long routebase);

	private native static Point nativeGetFirstShapePoint(long routebase);

	private native static Point nativeGetLastShapePoint(long routebase);

	private native static TollStation[] nativeGetTollStations(long routebase);

	private native static void nativeSetDirectionsFlag(long routebase, int flags);

	private native static void nativeSetTmcStyle(long routebase, int style);
	
	private native static int nativeGetTmcStyle(long routebase);

	private native static boolean nativeSetRouteDescriptionItemStyle(long routebase, int style);
	
	private native static int nativeGetCurrentIndexInDescriptions(long routebase, int currentDistance);

	private native static int nativeGetDescriptionNumber (long routebase);
	
	private native static RouteDescriptionItem nativeGetDescriptionItem(long routebase, int index, int currentDistance);
	
	private native static TmcSections nativeGetDescriptionItemTmcSection(long routebase, int index);

	private native static DateTime nativeGetTmcTime(long routebase);
	
	private native static TmcSections nativeGetTmcBar(long routebase, int maxPixelNum);
	
	private native static int nativeGetSegmentNumber(long routebase);

	private native static Point[] nativeGetSegmentFinePoints(long routebase, int index);

	private native static RestrictionInfo nativeGetRestrictionInfo(long routebase, int index);

	private native static int nativeGetSegmentLength(long routebase, int index);

	private native static int nativeGetSegmentTmc(long routebase, int index);

	private native static boolean nativeAvoidSegmentsByDescription(long routebase, int descriptionIndex);

	private native static boolean nativeHasBrokenRestrictions(long routebase);

	private native static String nativeGetDescription(long routebase);

	private native static String[] nativeGetAvoidFailedRoadNames(long routebase);
	
	private native static boolean nativeTestPoint(long routebase, int x, int y, int tolerance);
	
	private native static void nativeEnableTmcColors(long routebase, boolean enable);
	
	private native static boolean nativeIsTmcColorsEnabled(long routebase);

	/** 获取所有导航id */
	private native static long[] nativeGetNavInfoIds (long routeBase);

	/** 获取json格式的导航数据 */
	private native static byte[] nativeToJson(long routeBase);

	private native static int nativeGetSegmentIndexByDistance(long routebase, int distance);
	
	private native static int[] nativeGetRestrictionSegmentIndex(long routebase,int desIndex);
	
	private native static Point[] nativeGetRestrictionSegmentPoint(long routebase, int index);
	
	private native static Point nativeGetSegmentFirstPoint(long routebase, int index);

	private native static Point nativeGetSegmentLastPoint(long routebase, int index);
	
	private native static SegmentAttributes nativeGetSegmentAttributes(long routebase, int index);
	
	private native static int nativeGetSegmentStartDistance(long routebase, int index);
	
	private native static byte[] nativeGetTmcStates(long routebase);
	
	private native static int nativeGetSegmentPriority(long routebase, int segmentIndex);
	
	private native static long nativeGetNavInfoId (long routeBase, int descriptionIndex);
	
	private native static int nativeGetTrafficLightNumber(long routeBase);
	
	private native static int nativeGetSegmentEndDistance(long routebase, int segmentIndex);
	
	private native static int nativeGetLengthByTmcState(long routebase, int tmcState);

	/**
	 * 
	 * @Title:构造函数
	 * @Description:路线元素初始化
	 * @param routeBase
	 */
	public RouteBase(long routeBase) {
		// The handle is stored before the check, so a zero handle still yields a usable, inert
		// wrapper whose accessors all return fallbacks.
		mRouteBase = routeBase;
		if (mRouteBase != 0) {
			// Logging, taking the native reference and listing the instance all happen under the
			// lock, so releaseAll() on another thread sees either none of these steps for this
			// instance or all of them.
			synchronized (mSynObject) {
				Logger.d(TAG, "[creator] " + this);
				// Each wrapper takes its own reference. Two RouteBase objects built on the same
				// handle therefore each hold one, and each must be released.
				nativeAddRef(mRouteBase);
				// The static list holds a strong reference. A listed instance is never
				// garbage-collected, and finalize() cannot run for it, until release() takes it
				// out.
				mNeedReleasedRouteBases.add(this);
			}
		} else {
			Logger.w(TAG, "[creator] RouteBase Native Object is NULL!");
		}
	}

	/**
	 * 
	 * @Title: getRouteBase
	 * @Description: 获取路线元素
	 * @return 路线引用
	 */
	public long getRouteBase() {
		// Returns the raw handle, which is 0 after release() or finalize(). No nativeAddRef is
		// made on behalf of the returned value.
		return mRouteBase;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit handle into 32 bits by XORing its high half into its low half. Example:
		// handle 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to int 3, so the
		// result is 31*1+3 = 34. A zero handle gives 31.
		result = prime * result + (int) (mRouteBase ^ (mRouteBase >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using getClass() rather than instanceof means a subclass instance never equals a plain
		// RouteBase, even with the same handle.
		if (getClass() != obj.getClass())
			return false;
		RouteBase other = (RouteBase) obj;
		// Equality depends on the handle alone, matching hashCode. Because release() zeroes the
		// handle, an instance's hash and equality change after release, and all released or
		// zero-handle wrappers compare equal to each other.
		if (mRouteBase != other.mRouteBase)
			return false;
		return true;
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Drops the reference only if release() has not already done so. Zeroing the handle
			// afterwards stops a second call from releasing twice.
			if (mRouteBase != 0) {
				Logger.d(TAG, "[finalize] -> routebase = " + mRouteBase);
				nativeRelease(mRouteBase);
				mRouteBase = 0;
			} else {
				Logger.w(TAG, "[finalize] RouteBase Native Object is NULL!");
			}
		} finally {
			// super.finalize() sits in finally, so it runs even if logging or nativeRelease
			// throws.
			super.finalize();
		}
	}

	/**
	 * 
	 * @Title: getType
	 * @Description: 获取线路路线类型
	 * @return 1：离线路线，2：在线路线,-1：路线无效
	 */
	public int getType() {
		// A zero handle yields Type.offline (1), so this result alone does not distinguish a
		// released route from an offline one.
		int type = Type.offline;
		if (mRouteBase != 0) {
			type = nativeGetType(mRouteBase);
			Logger.d(4, TAG, "[getType] -> type = " + type);
		} else {
			Logger.w(TAG, "[getType] -> RouteBase Native Object is NULL!");
		}
		return type;
	}

	/**
	 * 
	 * @Title: getLength
	 * @Description: 获取线路总长度
	 * @return 路总长度，单位：米（m）
	 */
	public int getLength() {
		// Like getEstimatedTime() and getToolCharge(), a zero handle yields 0, so a result of 0
		// does not prove the native route is empty.
		int len = 0;
		if (mRouteBase != 0) {
			len = nativeGetLength(mRouteBase);
			Logger.d(4, TAG, "[getLength] -> " + len);
		} else {
			Logger.w(TAG, "[getLength] -> RouteBase Native Object is NULL!");
		}
		return len;
	}

	/**
	 * 
	 * @Title: getEstimatedTime
	 * @Description:线路总耗时
	 * @return 路径耗时，单位：秒
	 */
	public int getEstimatedTime() {
		int time = 0;
		if (mRouteBase != 0) {
			time = nativeGetEstimatedTime(mRouteBase);
			Logger.d(4, TAG, "[getEstimatedTime] -> " + time);
		} else {
			Logger.w(TAG, "[getEstimatedTime] -> RouteBase Native Object is NULL!");
		}
		return time;
	}

	/**
	 * 
	 * @Title: GetToolCharge
	 * @Description: 线路过路费总和
	 * @return 过路费，单位：分（￠）
	 */
	public int getToolCharge() {
		int charge = 0;
		if (mRouteBase != 0) {
			charge = nativeGetToolCharge(mRouteBase);
			Logger.d(4, TAG, "[getToolCharge] -> " + charge);
		} else {
			Logger.w(TAG, "[GetToolCharge] -> RouteBase Native Object is NULL!");
		}
		return charge;
	}

	/**
	 * 
	 * @Title: getPlan
	 * @Description: 获取路线属性
	 * @return 路线属性
	 */
	public RoutePlan getPlan() {
		// Returns null for a zero handle, so callers must check the result before using it.
		RoutePlan routePlan = null;
		if (mRouteBase != 0) {
			Logger.d(4, TAG, "[getPlan]");
			routePlan = nativeGetPlan(mRouteBase);
		} else {
			Logger.w(TAG, "[getPlan] -> RouteBase Native Object is NULL!");
		}
		return routePlan;
	}

	/**
	 * 
	 * @Title: getStartDirection
	 * @Description: 获取在线路开始处的方向
	 * @return 路方向，取值1~8
	 */
	public int getStartDirection() {
		// The fallback 0 lies outside the 1 to 8 range of real directions, so it marks the
		// zero-handle case.
		int direction = 0;
		if (mRouteBase != 0) {
			direction = nativeGetStartDirection(mRouteBase);
			Logger.d(4, TAG, "[getStartDirection] -> " + direction);
		} else {
			Logger.w(TAG, "[getStartDirection] -> RouteBase Native Object is NULL!");
		}
		return direction;
	}

	/**
	 * 
	 * @Title: getBoundingBox
	 * @Description: 获取矩形区域
	 * @return 矩形区域
	 */
	public Rect getBoundingBox() {
		// Returns null for a zero handle. Otherwise the Rect from native code goes straight to the
		// caller, with no copy made on the Java side.
		Rect rect = null;
		if (mRouteBase != 0) {
			rect = nativeGetBoundingBox(mRouteBase);
			Logger.d(4, TAG, "[getBoundingBox] -> " + rect.toShortString());
		} else {
			Logger.w(TAG, "[getBoundingBox] -> RouteBase Native Object is NULL!");
		}
		return rect;
	}

	/**
	 * 
	 * @Title: getFirstShapePoint
	 * @Description: 获取路径第一个shapepoint
	 * @return 起始ShapePoint
	 */
	public Point getFirstShapePoint() {
		// Returns null for a zero handle, and getLastShapePoint() behaves the same way.
		Point point = null;
		if (mRouteBase != 0) {
			point = nativeGetFirstShapePoint(mRouteBase);
			Logger.d(4, TAG, "[getFirstShapePoint] -> " + point.toString());
		} else {
			Logger.w(TAG, "[getFirstShapePoint] -> RouteBase Native Object is NULL!");
		}
		return point;
	}

	/**
	 * 
	 * @Title: getLastShapePoint
	 * @Description: 获取路径最后一个ShapePoint
	 * @return 结束shapepoint
	 */
	public Point getLastShapePoint() {
		Point point = null;
		if (mRouteBase != 0) {
			point = nativeGetLastShapePoint(mRouteBase);
			Logger.d(4, TAG, "[getLastShapePoint] -> " + point.toString());
		} else {
			Logger.w(TAG, "[getLastShapePoint] -> RouteBase Native Object is NULL!");
		}
		return point;
	}

	/**
	 * 
	 * @Title: setDirectionsFlag
	 * @Description: 设置路线描述的风格
	 * @param flags 标记0,未设置,1合并短道,2展开
	 */
	public void setDirectionsFlag(int flags) {
		// The flag reaches native code unvalidated, and DirectionsFlag lists the named values. On
		// a zero handle this call only logs.
		if (mRouteBase != 0) {
			Logger.d(4, TAG, "[setDirectionsFlag] -> flag = " + flags);
			nativeSetDirectionsFlag(mRouteBase, flags);
		} else {
			Logger.w(TAG, "[setDirectionsFlag] -> RouteBase Native Object is NULL!");
		}
	}
	
	/**
	 * 
	 * @Title: getCurrentIndexInDescriptions
	 * @Description:  获取当前描述索引
	 * @param currentDistace 当前距离
	 * @return 描述条索引
	 */
	public int getCurrentIndexInDescriptions(int currentDistace) { // 索引函数
		// The fallback 0 is also a valid first index, so a zero handle looks like being at the
		// first description. The result is the description index taken by getDescriptionItem(),
		// avoidSegmentsByDescription(), getRestrictionSegmentIndex() and
		// getRestrictionSegmentPoint().
		int index = 0;
		if (mRouteBase != 0) {
			index = nativeGetCurrentIndexInDescriptions(mRouteBase, currentDistace);
			Logger.d(4, TAG, "[getCurrentIndexInDescriptions] -> distance = "
							+ currentDistace + ", index = " + index);
		} else {
			Logger.w(TAG, "[getCurrentIndexInDescriptions] -> RouteBase Native Object is NULL!");
		}
		return index;
	}
	
	/**
	 * 
	 * @Title: getDescriptionNumber
	 * @Description: 获取所有描述(引导)的条数 <br>
	 *               由于有样条线平滑过的路径的存在, 用 @ref getSegmentNumber 获取 <br>
	 *               到的数目可能会多于这个函数返回的描述(引导)的数目. <br>
	 * @return 描述条数
	 */
	public int getDescriptionNumber() {
		// Gives the upper bound for description indices. getSegmentNumber() bounds the separate
		// segment index space used by the getSegment* methods.
		int num = 0;
		if (mRouteBase != 0) {
			num = nativeGetDescriptionNumber(mRouteBase);
			Logger.d(4, TAG, "[getDescriptionNumber] -> number = " + num);
		} else {
			Logger.w(TAG, "[getDescriptionNumber] -> RouteBase Native Object is NULL!");
		}
		return num;
	}

	/**
	 * 
	 * @Title: getDescriptionItem
	 * @Description: 获取有描述文字的引导点
	 * @param index 描述索引
	 * @param currentDistace 当前距离
	 * @return 路线描述条目
	 */
	public RouteDescriptionItem getDescriptionItem(int index, int currentDistace) {
		// Unlike getDescriptionItemTmcSection(), this method does not check the index; it goes to
		// native code as given.
		RouteDescriptionItem routeDescriptionItem = null;
		if (mRouteBase != 0) {
			Logger.d(4, TAG, "[getDescriptionItem] -> index = " + index + ", distance = " + currentDistace);
			routeDescriptionItem = nativeGetDescriptionItem(mRouteBase, index, currentDistace);
		} else {
			Logger.w(TAG, "[getDescriptionItem] -> RouteBase Native Object is NULL!");
		}
		return routeDescriptionItem;
	}
	
	/**
	 * 
	 * @Title: getDescriptionItemTmcSection
	 * @Description: 获取对应index的描述路况信息
	 * @param index 描述索引
	 * @return 返回描述内最大连续段的tmc信息
	 */
	public TmcSections getDescriptionItemTmcSection(int index) {
		TmcSections tmc = null;
		// A negative index is rejected before the native call. Example: index -1 returns null
		// without touching native code, even when the handle is valid.
		if (mRouteBase != 0 && index >= 0) {
			Logger.d(4, TAG, "[getDescriptionItemTmcSection] -> index = " + index);
			tmc = nativeGetDescriptionItemTmcSection(mRouteBase, index);
		} else {
			// When the handle is 0 and the index is also negative, only the index warning is
			// logged. Both warnings carry the getSegmentTmc label.
			if (index < 0) {
				Logger.w(TAG, "[getSegmentTmc] -> INDEX should be a positive number! (index = " + index + ")");
			} else {
				Logger.w(TAG, "[getSegmentTmc] -> RouteBase Native Object is NULL!");
			}
		}
		return tmc;
	}

	/**
	 * 
	 * @Title: getTmcTime
	 * @Description: 获取路况时间
	 * @return 计算拥堵的时间
	 */
	public DateTime getTmcTime() {
		// Returns null for a zero handle.
		DateTime time = null;
		if (mRouteBase != 0) {
			time = nativeGetTmcTime(mRouteBase);
			Logger.d(4, TAG,  "[getTmcTime] -> time is " + time.toString());
		} else {
			Logger.w(TAG, "[getTmcTime] -> RouteBase Native Object is NULL!");
		}
		return time;
	}
	
	/**
	 * 
	 * @Title: getTmcBar
	 * @Description: 获取线路整个TMC条
	 * @param maxPixelNum 简化点的最大个数
	 * @return 路路况轨迹线信息
	 */
	public TmcSections getTmcBar(int maxPixelNum) {
		// maxPixelNum is passed through unchecked, and no Java-side limit is applied to it.
		TmcSections tmc = null;
		if (mRouteBase != 0) {
			Logger.d(4, TAG, "[getTmcBar] -> maxPixelNum = " + maxPixelNum);
			tmc = nativeGetTmcBar(mRouteBase, maxPixelNum);
		} else {
			Logger.w(TAG, "[getTmcBar] -> RouteBase Native Object is NULL!");
		}
		return tmc;
	}

	/**
	 * 
	 * @Title: getSegmentNumber
	 * @Description: 返回路线描述中的段数
	 * @return 描述中的平滑段数
	 */
	public int getSegmentNumber() {
		// Falls back to 0, so a loop from 0 to this count makes no native calls for a released
		// route.
		int num = 0;
		if (mRouteBase != 0) {
			num = nativeGetSegmentNumber(mRouteBase);
			Logger.d(4, TAG, "[getSegmentNumber] -> " + num);
		} else {
			Logger.w(TAG, "[getSegmentNumber] -> RouteBase Native Object is NULL!");
		}
		return num;
	}

	/**
	 * 
	 * @Title: getSegmentFinePoints
	 * @Description: 获取某个段的点列
	 * @param segmentIndex 段索引
	 * @return 精细点列集
	 */
	public Point[] getSegmentFinePoints(int segmentIndex) {
		// Returns null for a zero handle, so a caller iterating the array must check it first.
		Point[] points = null;
		if (mRouteBase != 0) {
			points = nativeGetSegmentFinePoints(mRouteBase, segmentIndex);
			Logger.d(4, TAG, "[getSegmentFinePoints] -> index = " + segmentIndex + ", points size = " + points.length);
		} else {
			Logger.w(TAG, "[getSegmentFinePoints] -> RouteBase Native Object is NULL!");
		}
		return points;
	}

	/**
	 * 
	 * @Title: getRestrictionInfo
	 * @Description: 获取限行信息
	 * @param segmentIndex 段索引
	 * @return 段名限行信息
	 */
	public RestrictionInfo getRestrictionInfo(int segmentIndex) {
		// The segment index is not checked here, and the result is null for a zero handle.
		RestrictionInfo restrictionInfo = null;
		if (mRouteBase != 0) {
			restrictionInfo = nativeGetRestrictionInfo(mRouteBase, segmentIndex);
			Logger.d(4, TAG, "[getRestrictionInfo] -> index = " + segmentIndex + ", restrictionInfo = " + restrictionInfo);
		} else {
			Logger.w(TAG, "[getRestrictionInfo] -> RouteBase Native Object is NULL!");
		}
		return restrictionInfo;
	}

	/**
	 * 
	 * @Title: getSegmentLength
	 * @Description: 获取路线中某个段的长度
	 * @param segmentIndex 段索引
	 * @return 段长度，单位：m
	 */
	public int getSegmentLength(int segmentIndex) {
		// Falls back to 0 for a zero handle, like the other length getters.
		int len = 0;
		if (mRouteBase != 0) {
			len = nativeGetSegmentLength(mRouteBase, segmentIndex);
			Logger.d(4, TAG, "[getSegmentLength] -> index = " + segmentIndex + ", len = " + len);
		} else {
			Logger.w(TAG, "[getSegmentLength] -> RouteBase Native Object is NULL!");
		}
		return len;
	}

	/**
	 * 
	 * @Title: hasSailingRoute
	 * @Description: 路线中是否包含轮渡 *
	 * @return TRUE：有轮渡 FALSE：没轮渡
	 */
	public boolean hasSailingRoute() {
		// This method, hasToll() and hasHighWay() all return false for a zero handle, so false
		// alone does not prove the route lacks the feature.
		boolean has = false;
		if (mRouteBase != 0) {
			has = nativeHasSailingRoute(mRouteBase);
			Logger.d(4, TAG, "[hasSailingRoute] -> " + has);
		} else {
			Logger.w(TAG, "[hasSailingRoute] -> RouteBase Native Object is NULL!");
		}
		return has;
	}

	/**
	 * 
	 * @Title: hasToll
	 * @Description: 获取路线中是否包含收费信息
	 * @return TRUE：有收费 FALSE：无收费
	 */
	public boolean hasToll() {
		boolean has = false;
		if (mRouteBase != 0) {
			has = nativeHasToll(mRouteBase);
			Logger.d(4, TAG, "[hasToll] -> " + has);
		} else {
			Logger.w(TAG, "[hasToll] -> RouteBase Native Object is NULL!");
		}
		return has;
	}

	/**
	 * 
	 * @Title: hasHighWay
	 * @Description: 路线中是否包含高速
	 * @return  TRUE：包含 FALSE：反之
	 */
	public boolean hasHighWay() {
		boolean has = false;
		if (mRouteBase != 0) {
			has = nativeHasHighway(mRouteBase);
			Logger.d(4, TAG, "[hasHighway] -> " + has);
		} else {
			Logger.w(TAG, "[hasHighway] -> RouteBase Native Object is NULL!");
		}
		return has;
	}

	/**
	 * 
	 * @Title: getDescription
	 * @Description: 获得路线摘要
	 * @return 路线摘要
	 */
	public String getDescription() {
		// A null result covers both a zero handle and an empty native string.
		String description = null;
		if (mRouteBase != 0) {
			String str = nativeGetDescription(mRouteBase);
			// TextUtils.isEmpty treats null and "" alike, so an empty summary becomes null instead
			// of being returned.
			if (!TextUtils.isEmpty(str)) {
				description = str;
			}
			Logger.d(4, TAG, "[getDescription] -> " + description);
		} else {
			Logger.w(TAG, "[getDescription] -> RouteBase Native Object is NULL!");
		}
		return description;
	}

	/**
	 * 
	 * @Title: enableTmcColors
	 * @Description: 设置是否启动路况颜色
	 * @param enable 是否启用路况颜色
	 */
	public void enableTmcColors(boolean enable) {
		// On a zero handle this only logs, so the setting is not kept for a later live handle.
		if (mRouteBase != 0) {
			Logger.d(4, TAG, "[enableTmcColors] -> enable = " + enable);
			nativeEnableTmcColors(mRouteBase, enable);
		} else {
			Logger.w(TAG, "[enableTmcColors] -> RouteBase Native Object is NULL!");
		}
	}

	/**
	 * 
	 * @Title: isTmcColorsEnabled
	 * @Description: 是否启用路况颜色标注
	 * @return true 启动，false 为不启动
	 */
	public boolean isTmcColorsEnabled() {
		// Returns false for a zero handle, which matches "disabled".
		boolean enable = false;
		if (mRouteBase != 0) {
			enable = nativeIsTmcColorsEnabled(mRouteBase);
			Logger.d(4, TAG, "[isTmcColorsEnabled] -> enable = " + enable);
		} else {
			Logger.w(TAG, "[isTmcColorsEnabled] -> RouteBase Native Object is NULL!");
		}
		return enable;
	}

	/**
	 * 
	 * @Title: setTmcStyle
	 * @Description: 设置交通风格
	 * @param style 指定交通风格
	 */
	public void setTmcStyle(int style) {
		// The style is passed through unchecked; TmcStyle lists the named values.
		if (mRouteBase != 0) {
			Logger.d(4, TAG, "[setTmcStyle] -> style = " + style);
			nativeSetTmcStyle(mRouteBase, style);
		} else {
			Logger.w(TAG, "[setTmcStyle] -> RouteBase Native Object is NULL!");
		}
	}

	/**
	 * 
	 * @Title: setRouteDescriptionItemStyle
	 * @Description: 设置路径播报风格
	 * @param style  0表示默认模式--名称+类型  1表示名称模式--名称
	 */
	public void setRouteDescriptionItemStyle(int style) {
		if (mRouteBase != 0) {
			Logger.d(4, TAG, "[setRouteDescriptionItemStyle] -> style = " + style);
			// The native boolean result is discarded, so callers cannot learn whether the style
			// was accepted.
			nativeSetRouteDescriptionItemStyle(mRouteBase, style);
		} else {
			Logger.w(TAG, "[setRouteDescriptionItemStyle] -> RouteBase Native Object is NULL!");
		}
	}

	/**
	 * 
	 * @Title: getTmcStyle
	 * @Description: 获取当前交通风格
	 * @return 交通风格
	 */
	public int getTmcStyle() {
		// Falls back to TmcStyle.normal, which matches the default style, so a zero handle cannot
		// be detected from this result.
		int style = TmcStyle.normal;
		if (mRouteBase != 0) {
			style = nativeGetTmcStyle(mRouteBase);
			Logger.d(4, TAG, "[getTmcStyle] -> style = " + style);
		} else {
			Logger.w(TAG, "[getTmcStyle] -> RouteBase Native Object is NULL!");
		}
		return style;
	}

	/**
	 * 
	 * @Title: _getSegmentIndexByDistance
	 * @Description: 获取某个距离所在的段索引
	 * @param currentDistance 指定位置距离
	 * @return index 段索引
	 */
	public int _getSegmentIndexByDistance(int currentDistance) {
		// The fallback 0 equals the first segment index.
		int index = 0;
		if (mRouteBase != 0) {
			index = nativeGetSegmentIndexByDistance(mRouteBase, currentDistance);
			Logger.d(4, TAG, "[_getSegmentIndexByDistance] -> index = " + index);
		} else {
			Logger.w(TAG, "[_getSegmentIndexByDistance] -> RouteBase Native Object is NULL!");
		}
		return index;
	}

	/**
	 * 
	 * @Title:testPoint
	 * @Description:判断点是否在该路线上
	 * @param point1 横纵坐标
	 * @param tolerance 容差值
	 * @return 是否在该路上，true：在该路上，false：不在该路上
	 */
	public boolean testPoint(Point point1, int tolerance) {
		boolean iscontains = false;
		if (mRouteBase != 0) {
			// point1 is dereferenced only when the handle is non-zero. A null point with a zero
			// handle returns false without error, but with a live handle the point must be
			// non-null.
			iscontains = nativeTestPoint(mRouteBase, point1.x, point1.y,
					tolerance);
			Logger.d(4, TAG, "[testPoint] -> " + iscontains);
		} else {
			Logger.w(TAG,
					"[testPoint] -> RouteBase Native Object is NULL!");
		}

		return iscontains;
	}

	/**
	 * 
	 * @Title: getTmcStates
	 * @Description: 路线tmc标志位，用于显示路线弱tmc
	 * @return byte[]数组，首地址所占1位为字节数，偶数为tmc类型，奇数为当前tmc类型所占的长度：
	 *         0正常，1缓行，2拥堵，3畅通，0xFE路线上的坐标点无tmc信息
	 */
	public byte[] getTmcStates() {
		// Returns null for a zero handle. The packed bytes are not parsed here, so callers decode
		// the layout themselves.
		byte[] bytes = null;
		if (mRouteBase != 0) {
			bytes = nativeGetTmcStates(mRouteBase);
		} else {
			Logger.w(TAG, "[getTmcStates] -> RouteBase Native Object is NULL!");
		}
		return bytes;
	}

	/**
	 * 
	 * @Title: toJson
	 * @Description: 将导航路线数据转换为json格式
	 * @return json格式的数据
	 */
	public byte[] toJson() {
		// Returns raw bytes, and any character decoding is left to the caller.
		byte[] bytes = null;
		if (mRouteBase != 0) {
			bytes = nativeToJson(mRouteBase);
		} else {
			Logger.w(TAG, "[toJson] -> RouteBase Native Object is NULL!");
		}
		return bytes;
	}

	/**
	 * 
	 * @Title: getNavInfoId
	 * @Description: 获取对应描述项的导航id
	 * @param descriptionIndex 描述项索引
	 * @return 导航id
	 */
	public long getNavInfoId(int descriptionIndex) {
		// Returns 0 for a zero handle.
		long navInfoId = 0;
		if (mRouteBase != 0) {
			navInfoId = nativeGetNavInfoId(mRouteBase, descriptionIndex);
		} else {
			Logger.w(TAG, "[getNavInfoId] -> RouteBase Native Object is NULL!");
		}
		return navInfoId;
	}

	/**
	 * 
	 * @Title: getNaviInfoIds
	 * @Description: 获取所有的导航id
	 * @return 所有导航id
	 */
	public long[] getNaviInfoIds() {
		// Returns null for a zero handle, not an empty array.
		long[] naviInfoIds = null;
		if (mRouteBase != 0) {
			naviInfoIds = nativeGetNavInfoIds(mRouteBase);
		} else {
			Logger.w(TAG, "[getNaviInfoIds] -> RouteBase Native Object is NULL!");
		}
		return naviInfoIds;
	}

	/**
	 * 
	 * @Title: getTrafficLightNumber
	 * @Description: 路线中的红绿灯个数
	 * @return 红绿灯个数
	 */
	public int getTrafficLightNumber() {
		// Returns 0 for a zero handle.
		int trafficLightNum = 0;
		if (mRouteBase != 0) {
			trafficLightNum = nativeGetTrafficLightNumber(mRouteBase);
		} else {
			Logger.w(TAG, "[getTrafficLightNumber] -> RouteBase Native Object is NULL!");
		}
		return trafficLightNum;
	}

	/**
	 * 
	 * @Title: getLengthByTmcState
	 * @Description: 获取指定路况长度, 用于返回指定路况情况下路线的状态信息
	 * @param tmcState 路线路况信息tmcState 指定的 tmc 状态 <br>
	 * @return 距离
	 */
	public int getLengthByTmcState(int tmcState) {
		// tmcState goes to native code unchecked, and the fallback is 0.
		int length = 0;
		if (mRouteBase != 0) {
			length = nativeGetLengthByTmcState(mRouteBase, tmcState);
		} else {
			Logger.w(TAG, "[getTmcLength] -> RouteBase Native Object is NULL!");
		}
		return length;
	}

	/**
	 * 
	 * @Title: avoidSegmentsByDescription
	 * @Description: 绕行某个描述点所描述的路线段
	 * @param descriptionItemIndex
	 *            路线段索引（该参数可由 getCurrentIndexInDescriptions() 获取）
	 * @return 是否绕行成功
	 * @see getCurrentIndexInDescriptions
	 */
	public boolean avoidSegmentsByDescription(int descriptionItemIndex) {
		// Returns false for a zero handle, the same value as a failed avoidance.
		boolean isAvoided = false;
		if (mRouteBase != 0) {
			isAvoided = nativeAvoidSegmentsByDescription(mRouteBase, descriptionItemIndex);
		} else {
			Logger.w(TAG, "[avoidSegmentsByDescription] -> RouteBase Native Object is NULL!");
		}
		return isAvoided;
	}

	/**
	 * 
	 * @Title: getAvoidFailedRoadNames
	 * @Description: 获取绕行失败的路名列表
	 * @return 绕行失败的路名列表
	 */
	public String[] getAvoidFailedRoadNames() {
		// Returns null for a zero handle, not an empty array.
		String[] roadNames = null;
		if (mRouteBase != 0) {
			roadNames = nativeGetAvoidFailedRoadNames(mRouteBase);
		} else {
			Logger.w(TAG, "[getAvoidFailedRoadNames] -> RouteBase Native Object is NULL!");
		}
		return roadNames;
	}

	/**
	 * 
	 * @Title: getSegmentTmc
	 * @Description: 获取某段的路况信息<br>
	 * @param segmentIndex 段索引
	 * @return 返回值为0时: 表示段封路, 也可能该段坐标点没有路况信息 
	 *         1: 表示该段路况良好<br>
	 *         2: 表示该段有一定路况 <br>
	 *         3: 表示该段路况严重
	 */
	public int getSegmentTmc(int segmentIndex) {
		// The fallback 0 is the same value documented for a closed road or missing data.
		int tmc = 0;
		if (mRouteBase != 0) {
			tmc = nativeGetSegmentTmc(mRouteBase, segmentIndex);
		} else {
			Logger.w(TAG, "[getSegmentTmc] -> RouteBase Native Object is NULL!");
		}
		return tmc;
	}

	/**
	 * 
	 * @Title: getRestrictionSegmentPoint
	 * @Description: 获取前后两个路线段, 从第一个路段的距离小于20米的点到第2个路段距离小于20米的点 * <br>
	 * @param desInedx
	 *            路线段索引（该参数可由 getCurrentIndexInDescriptions() 获取）
	 * @return 坐标点
	 * @see getCurrentIndexInDescriptions
	 */
	public Point[] getRestrictionSegmentPoint(int desInedx) {
		// Returns null for a zero handle, and the index is passed through unchecked.
		Point[] point = null;
		if (mRouteBase != 0) {
			point = nativeGetRestrictionSegmentPoint(mRouteBase,desInedx);
		}else {
			Logger.w(TAG, "[getRestrictionSegmentPoint] -> RouteBase Native Object is NULL!");
		}
		return point;
	}

	/**
	 * 获取前后两个路段的索引
	 * 
	 * @param index
	 *            路线段索引（该参数可由 getCurrentIndexInDescriptions() 获取）
	 * @return 前后两个路段的索引
	 * @see getCurrentIndexInDescriptions
	 */
	public int[] getRestrictionSegmentIndex(int index) {
		// Returns null for a zero handle.
		int[] ints = null;
		if (mRouteBase != 0) {
			ints = nativeGetRestrictionSegmentIndex(mRouteBase, index);
		} else {
			Logger.w(TAG, "[getRestrictionSegmentIndex] -> RouteBase Native Object is NULL!");
		}
		return ints;
	}

	/**
	 * 获取某个段的首点 <br>
	 * 
	 * @param segmentIndex
	 *            段索引
	 * @return 首点坐标
	 */
	public Point getSegmentFirstPoint(int segmentIndex) {
		// Returns null for a zero handle, and getSegmentLastPoint() behaves the same way.
		Point point = null;
		if (mRouteBase != 0) {
			point = nativeGetSegmentFirstPoint(mRouteBase, segmentIndex);
		}else {
			Logger.w(TAG, "[getSegmentFirstPoint] -> RouteBase Native Object is NULL!");
		}
		return point;
	}
	/**
	 * 获取某个段的尾点 <br>
	 * 
	 * @param segmentIndex
	 *            段索引
	 * @return 尾点坐标
	 */
	public Point getSegmentLastPoint(int segmentIndex) {
		Point point = null;
		if (mRouteBase != 0) {
			point = nativeGetSegmentLastPoint(mRouteBase, segmentIndex);
		} else {
			Logger.w(TAG, "[getSegmentLastPoint] -> RouteBase Native Object is NULL!");
		}
		return point;
	}

	/**
	 * @param segmentIndex
	 *            段索引
	 * @return 路线段起点的距离
	 */
	public int getSegmentStartDistance(int segmentIndex) {
		// Falls back to 0 for a zero handle, and getSegmentEndDistance() behaves the same way.
		int distance = 0;
		if (mRouteBase != 0) {
			distance = nativeGetSegmentStartDistance(mRouteBase, segmentIndex);
		} else {
			Logger.w(TAG,
					"[getSegmentStartDistance] -> RouteBase Native Object is NULL!");
		}
		return distance;
	}

	/**
	 * @param segmentIndex
	 *            段索引
	 * @return 路线段终点的距离
	 */
	public int getSegmentEndDistance(int segmentIndex) {
		int distance = 0;
		if (mRouteBase != 0) {
			distance = nativeGetSegmentEndDistance(mRouteBase, segmentIndex);
		} else {
			Logger.w(TAG,
					"[getSegmentEndDistance] -> RouteBase Native Object is NULL!");
		}
		return distance;
	}

	/**
	 * @return 是否是残缺的限行
	 */
	public boolean hasBrokenRestrictions() {
		// Returns false for a zero handle.
		boolean brokenRestrictions = false;
		if (mRouteBase != 0) {
			brokenRestrictions = nativeHasBrokenRestrictions(mRouteBase);
		}else {
			Logger.w(TAG, "[isBrokenRestrictions] -> RouteBase Native Object is NULL!");
		}
		return brokenRestrictions;
	}

	/**
	 * @param index 段索引
	 * @return 路线段的属性
	 */
	public SegmentAttributes getSegmentAttributes(int index) {
		// Returns null for a zero handle, and the index is not checked.
		SegmentAttributes segmentAttributes = null;
		if (mRouteBase != 0) {
			segmentAttributes = nativeGetSegmentAttributes(mRouteBase, index);
		} else {
			Logger.w(TAG, "[getSegmentAttributes] -> RouteBase Native Object is NULL!");
		}
		return segmentAttributes;
	}

	/**
	 * @return 该路线经过的所有的收费站信息
	 */
	public TollStation[] getTollStations() {
		// Returns null for a zero handle, not an empty array.
		TollStation[] tollStations = null;
		if (mRouteBase != 0) {
			tollStations = nativeGetTollStations(mRouteBase);
		} else {
			Logger.w(TAG, "[getTollStations] -> RouteBase Native Object is NULL!");
		}
		return tollStations;
	}

	/**
	 * @param segmentIndex 段索引
	 * @return 返回路段的路面优先级
	 */
	public int getSegmentPriority(int segmentIndex) {
		// The fallback -1 matches no SegmentPriority code, so it marks the zero-handle case.
		int priority = -1;
		if (mRouteBase != 0) {
			priority = nativeGetSegmentPriority(mRouteBase, segmentIndex);
		} else {
			Logger.w(TAG, "[getSegmentPriority] -> RouteBase Native Object is NULL!");
		}
		return priority;
	}

	/**
	 * 
	 * @Title: release
	 * @Description: 释放RouteBase对象
	 */
	public void release() {
		// Only logs when the handle is already 0, so calling release() twice drops the reference
		// only once.
		if (mRouteBase != 0) {
			Logger.d(TAG, "[release] " + this);
			synchronized (mSynObject) {
				// Searches by identity (==) rather than equals(). equals() matches any wrapper
				// with the same handle, so it could remove the wrong entry when two wrappers share
				// a handle.
				for (Iterator<RouteBase> it = mNeedReleasedRouteBases.iterator(); it.hasNext();) {
					if (it.next() == this) {
						it.remove();
						// Each instance is added once, by its constructor, so one removal is
						// enough.
						break;
					}
				}
			}
			// Runs after the lock is released, so other threads are not held up by the native
			// call. By this point the instance is already out of the list, so releaseAll() will
			// not release it again.
			nativeRelease(mRouteBase);
			// Zeroing the handle sends every later accessor down its fallback path and makes
			// finalize() skip nativeRelease.
			mRouteBase = 0;
		} else {
			Logger.w(TAG, "[release] RouteBase Native Object is NULL!");
		}
	}

	/**
	 * 
	 * @Title: releaseAll
	 * @Description: 释放RouteBase队列
	 */
	public static void releaseAll() {

		Logger.i(TAG, "[releaseAll]");
		// The whole pass holds the lock, so no constructor can list a new instance partway
		// through. Each release() call re-enters this same monitor, which Java monitors allow.
		synchronized (mSynObject) {
			// Works on a copy because release() removes entries from mNeedReleasedRouteBases.
			// Iterating that list directly while it shrinks would throw
			// ConcurrentModificationException.
			ArrayList<RouteBase> temp = new ArrayList<RouteBase>();
			for (RouteBase routeBase : mNeedReleasedRouteBases) {
				temp.add(routeBase);
			}
			for (Iterator<RouteBase> iterator = temp.iterator(); iterator.hasNext();) {

				RouteBase routeBase = iterator.next();

				if (routeBase != null) {
					routeBase.release();
					// This removes the entry from the snapshot. release() has already removed it
					// from mNeedReleasedRouteBases.
					iterator.remove();
				}
			}
		}

	}
	
	@Override
	public String toString() {
		// Object.toString() builds its class@hash text from the overridden hashCode(), so the hex
		// part also comes from the handle. Example: handle 0x100000002 gives hash 34, shown as
		// "@22", and a released wrapper shows "@1f" and "native pointer is 0".
		String desc = super.toString() + "(native pointer is " + mRouteBase + ")";
		return desc;
	}
}
