package com.ellaza.mapdal;

import android.graphics.Point;
import android.text.TextUtils;

/**
 * <p>
 * Utility for Navi-Core.
 * </p>
 */
public final class NaviCoreUtil {

	private static final String TAG = "[NaviCoreUtil]";

	private static final String PACKET_ROOT = ":map3d";

	/** 表示任意角度的角度值 */
	public static final int JUST_ANY_ANGLE = 0x7FFF;

	/** NDS地图的坐标放大倍数 */
	private static double NDS_COORD_TIMES = 119.30464711111111;

	/** NDS地图的坐标逆向放大倍数 <br>
	 * 即转换成标准的nv坐标：NDS_COORD_TIMES_INVERT * NDS_COORD ==> NV_COORD
	 * */
	private static double NDS_COORD_TIMES_INVERT = 1 / NDS_COORD_TIMES;

	/** #GisUnit Meter => m. */
	public final class GisUnit {
		/**
		 * The classes are not static, but their static final int constants are still reachable as
		 * NaviCoreUtil.GisUnit.m without an instance.
		 */
		public static final int none = 0;
		public static final int m = 1;
		public static final int km = 2;
		public static final int mi = 3;
		public static final int ft = 4;
	};

	/** #DistanceUnit, #Distance unit. */
	public final class DistanceUnit {
		public static final int none = 0;
		public static final int normal = 1;
		public static final int cvh = 2;
		public static final int english = 3;
	}

	/** #BaseDataState */
	public final class BaseDataState {
		public static final int none = 0;
		public static final int inApk = 1;
		public static final int inCard = 2;
	}

	/**
	 * Convert a distance to a string as (xx m, xx km, xx ft, xx mi).
	 * 
	 * @param meter distance needed to convert.
	 * @param distUnit {@link #DistanceUnit}.
	 * @param hasUnitAbbr whether the string has unit.
	 * @return {@link DistanceStringInfo}.
	 */
	public static DistanceStringInfo distance2String(int meter, int distUnit, boolean hasUnitAbbr) {
		// distUnit takes a DistanceUnit constant. The conversion is done natively.
		return nativeDistance2String(meter, distUnit, hasUnitAbbr);
	}

	/**
	 * 计算两点之间的角度
	 * 
	 * @param pos1
	 *            第一点
	 * @param pos2
	 *            第二点
	 * @return 两点之间的角度
	 */
	public static int angle(Point pos1, Point pos2) {
		// Both points must be non-null; their x and y are passed unchanged.
		return nativeAngle(pos1.x, pos1.y, pos2.x, pos2.y);
	}

	/**
	 * 计算两点之间的距离
	 * 
	 * @param pos1
	 *            第一点
	 * @param pos2
	 *            第二点
	 * @return 两点间的距离
	 */
	public static int distance(Point pos1, Point pos2) {
		return nativeDistance(pos1.x, pos1.y, pos2.x, pos2.y);
	}

	/**
	 * 获取基础数据的状态
	 * 
	 * @return 数据状态
	 */
	public static int getBaseDataState() {
		return nativeGetBaseDataState();
	}

	/**
	 * 对一个点进行加密
	 * 
	 * @param pos
	 * @return 加密后的点
	 */
	public static Point encryptPoint(Point pos) {
		return nativeEncryptPoint(pos.x, pos.y);
	}

	/**
	 * 将一个Point设置成一个无效的值
	 * 
	 * @param pos
	 */
	public static void invalidatePoint(Point pos) {
		// Sets both coordinates to Integer.MAX_VALUE. isInvalidPoint and kcode2Point depend on
		// exactly this pair.
		pos.x = Integer.MAX_VALUE;
		pos.y = Integer.MAX_VALUE;
	}

	/**
	 * 判断一个点是否是无效点
	 * 
	 * @return 是否是无效点
	 */
	public static boolean isInvalidPoint(Point pos){
		// Both coordinates must match, so a point with only one coordinate at Integer.MAX_VALUE
		// counts as valid.
		return pos.x == Integer.MAX_VALUE && pos.y == Integer.MAX_VALUE;
	}

	/**
	 * 将一个点转换成KCode
	 * 
	 * @param pos
	 * @return KCode，转换失败时返回null
	 */
	public static String point2KCode(Point pos){
		String ret = NaviCoreUtil.nativePoint2KCode(pos.x,pos.y);
		// A null or empty result from the native call is returned as null.
		if (TextUtils.isEmpty(ret)) {
			Logger.w(TAG,"Failed to convert Point to KCode: " + pos.toString());
			ret = null;
		}
		return ret;
	}

	/**
	 * 将KCode转换为一个Point
	 * 
	 * @param kCode
	 * @return 对应的点，转换失败时返回null
	 */
	public static Point kcode2Point(String kCode){
		Point ret = null;
		Point tmp = NaviCoreUtil.nativeKCode2Point(kCode);
		// Failure shows up as the invalid-point pair, which is turned into null for callers.
		if(NaviCoreUtil.isInvalidPoint(tmp)){
			Logger.w(TAG,"Failed to convert KCode to Point: " + kCode);
		}else{
			ret = tmp;
		}
		return ret;
	}

	/**
	 * 判断指定的点在指定的时间下是否是夜间
	 * 
	 * @param dateTime 日期时间
	 * @param gpsPos
	 * @return 是否是夜间
	 */
	public static boolean isNight(DateTime dateTime, Point gpsPos) {
	        boolean ret = false;
	        // Null arguments give false, which callers cannot tell apart from daytime.
	        if (null == dateTime || null == gpsPos) {
	            Logger.e(TAG, "DateTime is null OR Position is null!");
	        } else {
	            // The argument order follows the native signature: time fields before date fields,
	            // then x as longitude and y as latitude.
	            ret = nativeIsNight(dateTime.hours, dateTime.minutes,
	            		dateTime.seconds, dateTime.year, dateTime.month, dateTime.day,
	                    gpsPos.x, gpsPos.y);
	        }

	        return ret;
	}

	/**
	 * 求日出日落时间
	 * 
	 * @param dateTime 日期时间
	 * @param gpsPos
	 * @return 日出、日落时间
	 */
	public static DateTime[] getSunriseSunsetTimeOfDay(DateTime dateTime, Point gpsPos) {
	        DateTime[] ret = null;

	        // Null arguments give null rather than an array.
	        if (null == dateTime || null == gpsPos) {
	            Logger.e(TAG, "DateTime is null OR Position is null!");
	        } else {
	            ret = nativeGetSunriseSunsetTimeOfDay(
	            		dateTime.hours,
	            		dateTime.minutes,
	            		dateTime.seconds,
	            		dateTime.year,
	            		dateTime.month,
	            		dateTime.day,
	            		gpsPos.x, gpsPos.y);
	        }

	        return ret;
	}

	/**
	 * 基于车身坐标系的方向转换成基于地图坐标系的方向
	 * 
	 * @param carAngle
	 *            基于车身坐标系的方向
	 * @return 基于地图坐标系的方向
	 */
	public static int car2Map(int carAngle) {
	        int ret = 0;

	        // JUST_ANY_ANGLE (0x7FFF) means any direction and passes through unchanged. Other
	        // angles are turned back 90 degrees: car 0 gives 270, car 90 gives 0, car 180 gives
	        // 90. Inputs are expected in 0..359, and nothing normalises values outside that range.
	        if (JUST_ANY_ANGLE == carAngle) {
	            ret = JUST_ANY_ANGLE;
	        } else if (carAngle < 90) {
	            ret = carAngle + 270;
	        } else { // carAngle >= 90
	            ret = carAngle - 90;
	        }

	        return ret;
	}

	/**
	 * 基于地图坐标系的方向转换成基于车身坐标系的方向
	 * 
	 * @param mapAngle
	 *            基于地图坐标系的方向
	 * @return 基于车身坐标系的方向
	 */
	public static int map2Car(int mapAngle) {
	        int ret = 0;

	        // JUST_ANY_ANGLE passes through unchanged. Other angles are turned forward 90 degrees:
	        // map 0 gives 90, map 180 gives 270, map 300 gives 30.
	        if (JUST_ANY_ANGLE == mapAngle) {
	            ret = JUST_ANY_ANGLE;
	        } else if (mapAngle >= 270) {
	            ret = mapAngle - 270;
	        } else { // mapAngle < 270
	            ret = mapAngle + 90;
	        }

	        return ret;
	}
	
	/** 
	 * 构建在数据包中的绝对路径
	 * <p>
	 * 方法对传入的相对路径，在前面加上<code>:map3d</code>前缀表示是数据包中的路径
	 * @param path  要构建的路径
	 * @return 在数据包中的路径
	 */
	public static String buildPathInPacket(String path) {
		String ret = null;

		// A null path, or one starting with ".", is rejected and only the packet root is returned,
		// so callers always get a string.
		if (null == path || path.startsWith(".") || path.startsWith("..")) {
			Logger.e(TAG, "[buildPathInPacket] -> Illegal path: " + path);
			ret = PACKET_ROOT;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(PACKET_ROOT);
			// The separator is added only when missing. "data/a.dat" and "/data/a.dat" both give
			// ":map3d/data/a.dat", and an empty path gives ":map3d/".
			if (!path.startsWith("/")) {
				sb.append("/");
			}
			sb.append(path);
			ret = sb.toString();
		}

		return ret;
	}

	/**
	 * 语音播报功能
	 *
	 * @param text 要播报的文字
	 */
	public static void speak(String text){
		// Without NativeEnv the call is only logged. Nothing is spoken and no error is raised.
		if (NativeEnv.isInited()) {
			Logger.d(TAG, "[speak] -> " + text);
			nativeSpeak(text);
		} else {
			Logger.e(TAG, "[speak] -> Please initialze NativeEnv!");
		}
	}

	/**
	 * 停止语音
	 * 
	 */
	public static void stopSpeak()
	{
		// Without NativeEnv the call is only logged.
		if (NativeEnv.isInited()) {
			nativeStopSpeak();
		} else {
			Logger.e(TAG, "[stopSpeak] -> Please initialze NativeEnv!");
		}
	}
	
	/**
	 * @param angle 方位角
	 * @return 方位字符串
	 */
	public static String angle2DirectionString(int angle){
		return nativeAngle2DirectionString(angle);
	}
	
	/**
	 * 格式化相对位置(例如在东北方xxxm)
	 * @param gpsPos  GPS位置（拟合坐标）
	 * @param orgPos  参考位置（拟合坐标）
	 * @param distUnit 距离单位
	 * @param isPlanning  是否在规划中
	 * @return 相对位置字符串
	 */
	public static String formatRelativePosition(Point gpsPos, Point orgPos, int distUnit, boolean isPlanning){
		return nativeFormatRelativePosition(gpsPos.x, gpsPos.y, orgPos.x, orgPos.y, distUnit, isPlanning);
	}
	
	/**
	 * NV坐标系 -> NDS坐标系的长度换算
	 * @param len NV坐标系的长度
	 * @return NDS坐标系的长度
	 */
	public static float len2NdsLen(float len){
		// Computed in double, then narrowed to float. With NDS_COORD_TIMES at 119.30464711111111,
		// a length of 10 becomes about 1193.05.
		return (float)(len * NDS_COORD_TIMES);
	}
	
	/**
	 * NDS坐标系 -> NV坐标系的长度换算
	 * @param NdsLen NDS坐标系的长度
	 * @return NV坐标系的长度
	 */
	public static float ndsLen2Len(float NdsLen){
		// NDS_COORD_TIMES_INVERT is fixed when the class is initialised, so it would stop matching
		// if NDS_COORD_TIMES were ever reassigned. 1193.05 comes back as about 10.
		return (float)(NdsLen * NDS_COORD_TIMES_INVERT);
	}
	
	/**
	 * 不支持，总是返回null
	 * @param input Base64编码的字符串
	 * @return null
	 */
	public static byte[] authBase64decode(String input){
		// Returns null without calling nativeAuthBase64Decode.
		Logger.e(TAG, "Function is not supported!");
		return null;
	}

	/**
	 * 不支持，总是返回null
	 * @param filePath  秘钥文件路径
	 * @return null
	 */
	 public static byte[] authDecryptFromFile(String filePath){
		 // Returns null without calling nativeAuthDecryptFromFile.
		 Logger.e(TAG, "Function is not supported!");
		 return null;
	}
	 
	/**
	 * 获取基础数据的状态
	 * @return #BaseDataState
	 */
	private static native int nativeGetBaseDataState();

	/**
	 * Convert a distance to a string as (xx m, xx km, xx ft, xx mi).
	 * 
	 * @param meter distance needed to convert.
	 * @param distUnit {@link #DistanceUnit}.
	 * @param hasUnitAbbr whether the string has unit.
	 * @return {@link DistanceStringInfo}.
	 */
	private static native DistanceStringInfo nativeDistance2String(int meter,int distUnit,	boolean hasUnitAbbr);

	/**
	 * 计算两点之间的角度
	 * @param x1 第一个点的X坐标
	 * @param y1 第一个点的Y坐标
	 * @param x2 第二个点的X坐标
	 * @param y2 第二个点的Y坐标
	 * @return 两点之间的角度
	 */
	private static native int nativeAngle(int x1, int y1, int x2, int y2);

	/**
	 * 计算两点之间的距离
	 * @param x1 第一个点的X坐标
	 * @param y1 第一个点的Y坐标
	 * @param x2 第二个点的X坐标
	 * @param y2 第二个点的Y坐标
	 * @return 两点间的距离
	 */
	private static native int nativeDistance(int x1, int y1, int x2, int y2);
	
	/**
	 * 对一个点进行加密
	 * @param x 点的X坐标
	 * @param y 点的Y坐标
	 * @return 加密后的点
	 */
	private static native Point nativeEncryptPoint(int x, int y);
	
	/**
	 * 将一个点转换成KCode
	 * @param x 点的X坐标
	 * @param y 点的Y坐标
	 * @return KCode
	 */
	private static native String nativePoint2KCode(int x,int y);
	
	/**
	 * 将KCode转换为一个Point
	 * @param KCode KCode
	 * @return 对应的点
	 */
	private static native Point nativeKCode2Point(String KCode);

	/**
	 * 判断指定的点在指定的时间下是否是夜间
	 * @param hours 小时
	 * @param minutes 分钟
	 * @param seconds 秒
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @return 是否是夜间
	 */
	private static native boolean nativeIsNight(
			short hours, short minutes, short seconds,
			short year, short month, short day,
			int longitude, int latitude
			);
	
	/**
	 * 求日出日落时间
	 * @param hours 小时
	 * @param minutes 分钟
	 * @param seconds 秒
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @return 日出、日落时间
	 */
	private static native DateTime[] nativeGetSunriseSunsetTimeOfDay(
			short hours, short minutes, short seconds,
			short year, short month, short day,
			int longitude, int latitude
			);
	
	/**
	 * 语音播报功能
	 * @param text 要播报的文字
	 */
	private static native void nativeSpeak(String text);
	
	/**
	 * 停止语音
	 */
	private static native void nativeStopSpeak();
	
	/**
	 * 根据方位角返回表示方位的字符串
	 * @param angle 方位角
	 * @return 方位字符串
	 */
	private static native String nativeAngle2DirectionString(int angle);
	
	/**
	 * 格式化相对位置(例如在东北方xxxm)
	 * @param x  GPS位置（拟合坐标）的X坐标
	 * @param y  GPS位置（拟合坐标）的Y坐标
	 * @param bgX  参考位置（拟合坐标）的X坐标 
	 * @param bgY  参考位置（拟合坐标）的Y坐标
	 * @param distUnit 距离单位
	 * @param isPlanning  是否在规划中
	 * @return 相对位置字符串
	 */
	private static native String nativeFormatRelativePosition(int x, int y, int bgX, int bgY, int distUnit, boolean isPlanning);
	
	/**
	 * 将Base64编码的字符串解码为二进制
	 * @param input Base64编码的字符串
	 * @return 二进制秘钥
	 */
	private static native byte[] nativeAuthBase64Decode(String input);

	/**
	 * 从指定文件解密秘钥
	 * @param filePath  秘钥文件路径
	 * @return 解密后的秘钥
	 */
	private static native byte[] nativeAuthDecryptFromFile(String filePath);
}
