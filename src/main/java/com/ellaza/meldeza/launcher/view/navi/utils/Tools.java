/*
 * Static helpers for a navigation screen: distance and duration strings, dp-to-pixel conversion, a
 * compact time stamp, the device ANDROID_ID, and a signature for a GET request. signGetRequest
 * joins fixed header parameters with the URL's query, which paramsToMap and decode parse, and
 * signs the result keyed by the ANDROID_ID.
 */
package com.ellaza.meldeza.launcher.view.navi.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.util.SignUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Tools {
    private static HashMap<String, String> hm_img;
    private static HashMap<String, Integer> hm_text_en;
    private static HashMap<String, Integer> hm_text_zh;

    public Tools() {
    }

    /**
     * Below 1000 the metres print as they are (850m). Up to 9999 the value is rounded to tenths of
     * a kilometre: 1250 is 12.5 tenths, rounded to 13, giving 1.3km, while 2000 gives 20 tenths
     * and prints 2km. From 10000 integer division drops the tenth: 12680 becomes 127 tenths, then
     * 12km.
     */
    public static String formatKMen(int i) {
        String returnStr;
        if (i < 1000) {
            returnStr = i + "m";
        } else if (i < 10000) {
            double miles = i * 10d / 1000d;
            int newMiles = (int) Math.round(miles);

            if (newMiles % 10 == 0) {
                returnStr = newMiles / 10 + "km";
            } else {
                returnStr = newMiles / 10.0 + "km";
            }

        } else {
            double miles = i * 10d / 1000d;
            int newMiles = (int) Math.round(miles);
            returnStr = newMiles / 10 + "km";
        }
        return returnStr;
    }

    /**
     * 秒数转成 00h20m 格式
     *
     * @param second
     * @return
     */
    public static String formatTime(int second) {
        // The sign is dropped and leftover seconds are ignored: 3725 is 1 hour with 125 s left,
        // which is 2 minutes, giving 01h02m. A zero minute part prints as 01m.
        second = Math.abs(second);
        StringBuffer sb = new StringBuffer();
        if (second / 3600 > 0) {
            sb.append(formatTime1(second / 3600) + "h");
        } else {
            sb.append("00h");
        }
        int minutes = second % 3600 / 60;
        if (minutes == 0) {
            sb.append("01m");
        } else {
            sb.append(formatTime1(minutes) + "m");
        }

        return sb.toString();
    }

    public static String formatTime1(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return i + "";
        }
    }

    /**
     * 将dip或则dp值转换为px的值（保证尺寸大小不变）
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dipTopx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
        // 1.5 is 4.5, which gives 5.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String getStringDateShort() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    public static String getAndroidID(Context ct) {
        return Settings.System.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String signGetRequest(Context context, String url, String apid) {
        Map<String, String> allParams = new LinkedHashMap<>();
        allParams.put("x-apikey", "YOUR_API_KEY");
        allParams.put("x-v", "1.0");
        allParams.put("x-cid", getAndroidID(context));
        allParams.put("x-ts", apid);

        // The whole URL is lowercased, so query keys and values are signed in lower case. A query
        // key equal to one of the four above replaces that value but keeps its earlier position in
        // the map.
        String reqStr = url.toLowerCase();
        //解析字符串
        if (reqStr.contains("?")) {
            int substring = reqStr.indexOf("?");
            String reqParamsStr = reqStr.substring(substring + 1);
            allParams.putAll(paramsToMap(reqParamsStr));
        }
        String cid = null;
        try {
            cid = getAndroidID(context);
            //签名
            String signValue = SignUtil.signMapData(allParams, cid);
            return signValue;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> paramsToMap(String params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (!TextUtils.isEmpty(params)) {
            // A piece that is exactly = is skipped, a key without a value maps to null, and text
            // after a second = is dropped. So a=1&b&c=x=y gives {a=1, b=null, c=x}. A repeated key
            // keeps the last value, and empty or null input gives an empty map.
            String[] array = params.split("&");
            for (String str : array) {
                if ("=".equals(str.trim())) {//是否空
                } else {
                    String[] a = str.split("=");
                    if (a.length == 1) {
                        map.put(decode(a[0]), null);
                    } else {
                        map.put(decode(a[0]), decode(a[1]));
                    }
                }
            }
        }
        return map;
    }

    private static String decode(String content) {
        String rtn = "";
        try {
            rtn = URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtn;
    }
}
