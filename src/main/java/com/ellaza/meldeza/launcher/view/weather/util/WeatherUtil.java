/*
 * Static helpers for the weather screen: date labels for the forecast row, relative update-time
 * text, bitmap scaling, dp-to-px conversion, list min/max and a location-provider check. The date
 * formatters are shared static instances reused on every call, and setToday keeps its date in a
 * static field. formatDate and getUpdateTime produce the texts the presenter shows.
 */
package com.ellaza.meldeza.launcher.view.weather.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class WeatherUtil {
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat formatShort = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat formatWeek = new SimpleDateFormat("E\nMM/dd");
	private static SimpleDateFormat formatYesterday = new SimpleDateFormat("'昨天'\nMM/dd");
	private static SimpleDateFormat formatToday = new SimpleDateFormat("'今天'\nMM/dd");
	private static SimpleDateFormat formatTomorrow = new SimpleDateFormat("'明天'\nMM/dd");
	private static String weather_toady;

	public static void setToday(String today) {
		// Keeps only the text before the first "T", so a value shaped yyyy-MM-ddTHH:mm:ss becomes
		// yyyy-MM-dd. A string without "T" throws StringIndexOutOfBoundsException.
		weather_toady = today.substring(0, today.indexOf("T"));
	}

	/**
	 * Labels dateStr relative to strToday, comparing only the yyyy-MM-dd prefix of each, because
	 * parse ignores trailing text such as a time part. Any earlier day gets the yesterday label
	 * and the same day the today label. Exactly one day later gets the tomorrow label, and
	 * anything later gets the weekday plus MM/dd. Returns an empty string if dateStr is empty or a
	 * parse fails.
	 */
	public static String formatDate(String strToday, String dateStr) {
		String resultStr = "";
		if (!TextUtils.isEmpty(dateStr)) {
			try {
				Date date = formatShort.parse(dateStr);
				Date dateToday = formatShort.parse(strToday);
				// -1：date比今天早
				// 1：date比今天晚
				// 0：等于
				int result = date.compareTo(dateToday);
				if (result == -1) {
					resultStr = formatYesterday.format(date);
				} else if (result == 1) {
					Calendar calendar = new GregorianCalendar();
					calendar.setTime(dateToday);
					calendar.add(Calendar.DATE, 1);
					Date tomorrow = calendar.getTime();
					// 0：date正好是明天
					int tomorrowResult = tomorrow.compareTo(date);
					if (tomorrowResult == 0) {
						resultStr = formatTomorrow.format(date);
					} else {
						resultStr = formatWeek.format(date);
					}
				} else if (result == 0) {
					resultStr = formatToday.format(date);
				} else {
					resultStr = formatWeek.format(date);
				}

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Shortens the weekday name the weekday pattern gives in a Chinese locale from the
			// "星期" form to the "周" form.
			if (resultStr.contains("星期")) {
				resultStr = resultStr.replace("星期", "周");

			}
		}
		return resultStr;
	}

	// 修正分钟
	public static int correctTime(String time) {
		// Takes the second colon-separated field as minutes and returns 35 minus it: "10:20" gives
		// 15, "10:50" gives -15. A string without a colon throws ArrayIndexOutOfBoundsException.
		String[] strs = time.split(":");
		return (35 - Integer.parseInt(strs[1]));
	}

	/**
	 * Integer division truncates the elapsed time: 25 minutes (1,500,000 ms) gives 25 minutes ago,
	 * 90 minutes gives 1 hour ago, and 47 hours gives 1 day ago. Seven days or more, including a
	 * lastTime of 0, falls back to an absolute timestamp in GMT+08:00.
	 */
	public static String getUpdateTime(long lastTime) {
		long tmp = System.currentTimeMillis() - lastTime;
		String s;
		// A lastTime in the future makes tmp negative, which also lands in this branch.
		if (tmp < 10 * 60 * 1000L) {
			s =  "刚刚更新";
		} else if (tmp < 60 * 60 * 1000L) {
			s =  tmp / 1000 / 60 + "分钟前";
		} else if (tmp < 24 * 60 * 60 * 1000L) {
			s =  tmp / 60 / 60 / 1000 + "小时前";
		} else if (tmp < 7 * 24 * 60 * 60 * 1000L) {
			s =  tmp / 1000 / 60 / 60 / 24 + "天前";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			String timeDate = sdf.format(lastTime);
			s = timeDate;
		}
		return s;
	}

	public static boolean isNight() {
		boolean isNight = false;
		SimpleDateFormat format = new SimpleDateFormat("HH");
		String hour = format.format(new Date());
		Integer.parseInt(hour);
		return isNight;
	}

	/**
	 * Decodes the resource to a bitmap and scales it by both factors, so widthScale 0.5 on a
	 * 100-pixel width yields 50 pixels. The source rectangle uses the drawable's intrinsic size.
	 */
	public static Drawable zoomDrawable(Resources res, int resId, float widthScale, float heightScale) {
		Drawable drawable = res.getDrawable(resId);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldBmp = drawableToBitmap(res, resId);// drawable转换成bitmap
		Matrix matrix = new Matrix();// 创建操作图片用的Matrix对象
		matrix.postScale(widthScale, heightScale);
		Bitmap newBmp = Bitmap.createBitmap(oldBmp,// 创建经过缩放后的图片
				0, 0, width, height, matrix, true);
		@SuppressWarnings("deprecation")
		Drawable newDrawable = new BitmapDrawable(newBmp);
		return newDrawable;
	}

	private static Bitmap drawableToBitmap(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Accepts only a BitmapDrawable; any other Drawable subclass throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();// 获取其内容为bitmap对象
	}

	public static float dp2px(float dp) {
		// Uses the system display metrics rather than an app context, so density 2.0 turns 10 dp
		// into 20 px, unrounded.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		dp *= dm.density;
		return dp;
	}

	public static String getSignTime() {
		// Formats in the device's default time zone, unlike the fixed GMT+08:00 in getUpdateTime.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		return date;
	}

	/**
	 * Linear scan from the first element, so [3, 7, 5] gives 7. Null or empty input throws a
	 * checked Exception, and a null element fails on unboxing.
	 */
	public static float getMax(List<Float> floats) throws Exception {
		if (floats == null || floats.size() == 0) {
			throw new Exception("List is null or empty");
		}
		float max = floats.get(0);
		int size = floats.size();
		for (int i = 1; i < size; i++) {
			if (floats.get(i) > max) {
				max = floats.get(i);
			}
		}
		return max;
	}

	/**
	 * Same scan as getMax with the comparison reversed: [3, 7, 5] gives 3.
	 */
	public static float getMin(List<Float> floats) throws Exception {
		if (floats == null || floats.size() == 0) {
			throw new Exception("List is null or empty");
		}
		float min = floats.get(0);
		int size = floats.size();
		for (int i = 1; i < size; i++) {
			if (floats.get(i) < min) {
				min = floats.get(i);
			}
		}
		return min;
	}

	/*
	 * 判断当前是否打开定位（GPS或网络定位）
	 */
	public static boolean isLocationOpen(Context context) {
		// Returns true if either GPS or network location is enabled; a missing location service
		// counts as off.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}

		// GPS卫星定位
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// WLAN或移动网络定位
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gps || network) {
			return true;
		}

		return false;
	}
}
