/*
 * Turns numeric and string codes from a weather service into Chinese display text, drawable
 * resource IDs and packed color ints, and fetches or reads back cached weather, alert and
 * day-limit data. The static lookups are plain switches; montageTTSStr combines several of them
 * with a WeatherBean.DataBean to build one spoken sentence. Each request method builds a
 * WeatherInfoProvider, attaches an OnProviderListener and then starts the request. The listener
 * stores the raw response through WeatherNewManager before parsing it with Gson, which is where
 * the cache readers get their data. Results reach callers only through IOnResultListener onSuccess
 * or onError.
 */
package com.ellaza.meldeza.launcher.view.weather.models.dao;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.fgfda.android.launcher.R;
import com.google.gson.Gson;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.view.weather.models.api.IOnResultListener;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Declares no fields: the static methods depend only on their arguments, and the instance methods
 * keep all state in WeatherNewManager's singleton, so any instance behaves like any other.
 */
public class WeatherData {



    /**
     * Maps a weather condition code to its Chinese name. Codes 0 to 33, 49 and 53 to 58 are known;
     * every other value, including 34 to 48 and 50 to 52, gives "无". The texts match the first
     * element returned by weatherInfo, so a change to one table should be made in the other too.
     */
    public static String weather(int code) {
        String weather = "";
        switch (code) {
            case 0:
                weather = "晴";
                break;
            case 1:
                weather = "多云";
                break;
            case 2:
                weather = "阴";
                break;
            case 3:
                weather = "阵雨";
                break;
            case 4:
                weather = "雷阵雨";
                break;
            case 5:
                weather = "雷阵雨伴有冰雹";
                break;
            case 6:
                weather = "雨夹雪";
                break;
            case 7:
                weather = "小雨";
                break;
            case 8:
                weather = "中雨";
                break;
            case 9:
                weather = "大雨";
                break;
            case 10:
                weather = "暴雨";
                break;
            case 11:
                weather = "大暴雨";
                break;
            case 12:
                weather = "特大暴雨";
                break;
            case 13:
                weather = "阵雪";
                break;
            case 14:
                weather = "小雪";
                break;
            case 15:
                weather = "中雪";
                break;
            case 16:
                weather = "大雪";
                break;
            case 17:
                weather = "暴雪";
                break;
            case 18:
                weather = "雾";
                break;
            case 19:
                weather = "冻雨";
                break;
            case 20:
                weather = "沙尘暴";
                break;
            case 21:
                weather = "小雨转中雨";
                break;
            case 22:
                weather = "大雨转中雨";
                break;
            case 23:
                weather = "大雨转暴雨";
                break;
            case 24:
                weather = "暴雨转大暴雨";
                break;
            case 25:
                weather = "大暴雨转特大暴雨";
                break;
            case 26:
                weather = "小到中雪";
                break;
            case 27:
                weather = "中到大雪";
                break;
            case 28:
                weather = "大到暴雪";
                break;
            case 29:
                weather = "浮尘";
                break;
            case 30:
                weather = "扬沙";
                break;
            case 31:
                weather = "强沙尘暴";
                break;
            case 32:
                weather = "浓雾";
                break;
            case 33:
                weather = "雪";
                break;
            case 49:
                weather = "强浓雾";
                break;
            case 53:
                weather = "霾";
                break;
            case 54:
                weather = "中度霾";
                break;
            case 55:
                weather = "重度霾";
                break;
            case 56:
                weather = "严重霾";
                break;
            case 57:
                weather = "大雾";
                break;
            case 58:
                weather = "特强浓雾";
                break;
            default:
                weather = "无";
                break;
        }
        return weather;
    }

    /**
     * Returns a two-element array: index 0 is the condition name as a String and index 1 is a
     * drawable ID boxed as an Integer, so callers must cast both. isNight changes the icon only
     * for codes 0, 1, 3 and 13. For example, code 3 with isNight true gives {"阵雨",
     * crs_weather_15}, and with false gives {"阵雨", crs_weather_14}.
     */
    public static Object[] weatherInfo(int code, boolean isNight) {
        // Set before the switch because the default branch does nothing, so any unknown code
        // returns this "无" entry with the crs_weather_18 icon.
        Object[] objects = new Object[]{"无", R.drawable.crs_weather_18};

        switch (code) {
            case 0:
                objects = new Object[]{"晴", isNight ? R.drawable.crs_weather_05 : R.drawable.crs_weather_18};
                break;
            case 1:
                objects = new Object[]{"多云", isNight ? R.drawable.crs_weather_20 : R.drawable.crs_weather_19};
                break;
            case 2:
                objects = new Object[]{"阴", R.drawable.crs_weather_21};
                break;
            case 3:
                objects = new Object[]{"阵雨", isNight ? R.drawable.crs_weather_15 : R.drawable.crs_weather_14};
                break;
            case 4:
                objects = new Object[]{"雷阵雨", R.drawable.crs_weather_16};
                break;
            case 5:
                objects = new Object[]{"雷阵雨伴有冰雹", R.drawable.crs_weather_03};
                break;
            case 6:
                objects = new Object[]{"雨夹雪", R.drawable.crs_weather_31};
                break;
            case 7:
                objects = new Object[]{"小雨", R.drawable.crs_weather_23};
                break;
            case 8:
                objects = new Object[]{"中雨", R.drawable.crs_weather_14};
                break;
            case 9:
                objects = new Object[]{"大雨", R.drawable.crs_weather_06};
                break;
            case 10:
                objects = new Object[]{"暴雨", R.drawable.crs_weather_06};
                break;
            case 11:
                objects = new Object[]{"大暴雨", R.drawable.crs_weather_06};
                break;
            case 12:
                objects = new Object[]{"特大暴雨", R.drawable.crs_weather_06};
                break;
            case 13:
                objects = new Object[]{"阵雪", isNight ? R.drawable.crs_weather_11 : R.drawable.crs_weather_12};
                break;
            case 14:
                objects = new Object[]{"小雪", R.drawable.crs_weather_11};
                break;
            case 15:
                objects = new Object[]{"中雪", R.drawable.crs_weather_37};
                break;
            case 16:
                objects = new Object[]{"大雪", R.drawable.crs_weather_34};
                break;
            case 17:
                objects = new Object[]{"暴雪", R.drawable.crs_weather_34};
                break;
            case 18:
                objects = new Object[]{"雾", R.drawable.crs_weather_13};
                break;
            case 19:
                objects = new Object[]{"冻雨", R.drawable.crs_weather_03};
                break;
            case 20:
                objects = new Object[]{"沙尘暴", R.drawable.crs_weather_36};
                break;
            case 21:
                objects = new Object[]{"小雨转中雨", R.drawable.crs_weather_14};
                break;
            case 22:
                objects = new Object[]{"大雨转中雨", R.drawable.crs_weather_06};
                break;
            case 23:
                objects = new Object[]{"大雨转暴雨", R.drawable.crs_weather_06};
                break;
            case 24:
                objects = new Object[]{"暴雨转大暴雨", R.drawable.crs_weather_06};
                break;
            case 25:
                objects = new Object[]{"大暴雨转特大暴雨", R.drawable.crs_weather_06};
                break;
            case 26:
                objects = new Object[]{"小到中雪", R.drawable.crs_weather_37};
                break;
            case 27:
                objects = new Object[]{"中到大雪", R.drawable.crs_weather_34};
                break;
            case 28:
                objects = new Object[]{"大到暴雪", R.drawable.crs_weather_34};
                break;
            case 29:
                objects = new Object[]{"浮尘", R.drawable.crs_weather_01};
                break;
            case 30:
                objects = new Object[]{"扬沙", R.drawable.crs_weather_02};
                break;
            case 31:
                objects = new Object[]{"强沙尘暴", R.drawable.crs_weather_36};
                break;
            case 32:
                objects = new Object[]{"浓雾", R.drawable.crs_weather_57};
                break;
            case 33:
                objects = new Object[]{"雪", R.drawable.crs_weather_11};
                break;
            case 49:
                objects = new Object[]{"强浓雾", R.drawable.crs_weather_58};
                break;
            case 53:
                objects = new Object[]{"霾", R.drawable.crs_weather_53};
                break;
            case 54:
                objects = new Object[]{"中度霾", R.drawable.crs_weather_55};
                break;
            case 55:
                objects = new Object[]{"重度霾", R.drawable.crs_weather_56};
                break;
            case 56:
                objects = new Object[]{"严重霾", R.drawable.crs_weather_56};
                break;
            case 57:
                objects = new Object[]{"大雾", R.drawable.crs_weather_57};
                break;
            case 58:
                objects = new Object[]{"特强浓雾", R.drawable.crs_weather_58};
                break;
            default:
                break;
        }

        return objects;
    }



    /**
     * Maps -1 to a rotating wind, 0 to calm, and 1 to 8 to compass directions. The steps run
     * clockwise from east: 1 east, 2 southeast, 3 south, and on to 8 northeast. Any other code
     * gives an empty string.
     */
    public static String windDirection(int code) {
        String windDirection = "";
        switch (code) {
            case -1:
                windDirection = "旋转风";
                break;
            case 0:
                windDirection = "静风";
                break;
            case 1:
                windDirection = "东风";
                break;
            case 2:
                windDirection = "东南风";
                break;
            case 3:
                windDirection = "南风";
                break;
            case 4:
                windDirection = "西南风";
                break;
            case 5:
                windDirection = "西风";
                break;
            case 6:
                windDirection = "西北风";
                break;
            case 7:
                windDirection = "北风";
                break;
            case 8:
                windDirection = "东北风";
                break;
            default:
                windDirection = "";
                break;
        }
        return windDirection;
    }

    /**
     * Maps a wind force grade from 0 to 12 to its Chinese name, and returns an empty string
     * outside that range. montageTTSStr does not call this method; it uses the separate table in
     * formatWindAndIndex, so edits here do not reach the spoken text.
     */
    public static String windInfo(int code) {

        String windInfo = "";
        switch (code) {
            case 0:
                windInfo = "无风";
                break;
            case 1:
                windInfo = "软风";
                break;
            case 2:
                windInfo = "清风";
                break;
            case 3:
                windInfo = "微风";
                break;
            case 4:
                windInfo = "和风";
                break;
            case 5:
                windInfo = "劲风";
                break;
            case 6:
                windInfo = "强风";
                break;
            case 7:
                windInfo = "疾风";
                break;
            case 8:
                windInfo = "大风";
                break;
            case 9:
                windInfo = "烈风";
                break;
            case 10:
                windInfo = "狂风";
                break;
            case 11:
                windInfo = "暴风";
                break;
            case 12:
                windInfo = "飓风";
                break;
            default:
                windInfo = "";
                break;
        }
        return windInfo;
    }

    /**
     * Names four index types: 3 travel, 9 car wash, 19 clothing and 22 comfort. Type 9 is the one
     * montageTTSStr looks for. Any other type returns an empty string.
     */
    public static String weatherIndexStr(int code) {
        String weatherIndex = "";
        switch (code) {
            case 3:
                weatherIndex = "旅游指数";
                break;
            case 9:
                weatherIndex = "洗车指数";
                break;
            case 19:
                weatherIndex = "穿衣指数";
                break;
            case 22:
                weatherIndex = "舒适度指数";
                break;
            default:
                break;
        }
        return weatherIndex;
    }

    /**
     * Maps car-wash levels 1 to 4 as follows: 1 "较不宜", 2 "不宜", 3 "较适宜", 4 "适宜". With no default
     * branch, any other level, 0 included, returns an empty string.
     */
    public static String washCarIndex(int code) {
        String washCarIndex = "";
        switch (code) {
            case 1:
                washCarIndex = "较不宜";
                break;
            case 2:
                washCarIndex = "不宜";
                break;
            case 3:
                washCarIndex = "较适宜";
                break;
            case 4:
                washCarIndex = "适宜";
                break;
        }
        return washCarIndex;
    }

    /**
     * Maps travel levels 1 to 5, where a higher number means less suitable: 1 is "适宜" and 5 is
     * "不适宜". Any other level returns an empty string.
     */
    public static String travelIndex(int code) {
        String travelIndex = "";
        switch (code) {
            case 1:
                travelIndex = "适宜";
                break;
            case 2:
                travelIndex = "较适宜";
                break;
            case 3:
                travelIndex = "一般";
                break;
            case 4:
                travelIndex = "较不宜";
                break;
            case 5:
                travelIndex = "不适宜";
                break;
        }

        return travelIndex;
    }

    /**
     * Maps clothing levels 1 to 8 from hottest ("炎热") to coldest ("寒冷"). Any other level returns
     * an empty string.
     */
    public static String wearIndex(int code) {
        String wearIndex = "";
        switch (code) {
            case 1:
                wearIndex = "炎热";
                break;
            case 2:
                wearIndex = "热";
                break;
            case 3:
                wearIndex = "暖";
                break;
            case 4:
                wearIndex = "舒适";
                break;
            case 5:
                wearIndex = "较舒适";
                break;
            case 6:
                wearIndex = "较冷";
                break;
            case 7:
                wearIndex = "冷";
                break;
            case 8:
                wearIndex = "寒冷";
                break;
        }
        return wearIndex;
    }

    /**
     * Codes 0 to 4 run from comfortable to extremely uncomfortable. Codes 6 to 9 repeat the texts
     * of 1 to 4, so 7 and 2 both give "较不舒适". Code 5 and any unlisted code return an empty string.
     */
    public static String comfortableIndex(int code) {
        String comfortableIndex = "";
        switch (code) {
            case 0:
                comfortableIndex = "舒适";
                break;
            case 1:
                comfortableIndex = "较舒适";
                break;
            case 2:
                comfortableIndex = "较不舒适";
                break;
            case 3:
                comfortableIndex = "很不舒适";
                break;
            case 4:
                comfortableIndex = "极不舒适";
                break;
            case 6:
                comfortableIndex = "较舒适";
                break;
            case 7:
                comfortableIndex = "较不舒适";
                break;
            case 8:
                comfortableIndex = "很不舒适";
                break;
            case 9:
                comfortableIndex = "极不舒适";
                break;
        }
        return comfortableIndex;
    }

    /**
     * Splits an air-quality value into bands. The upper bounds 50, 100, 150 and 200 are inclusive,
     * 201 to 299 is heavy pollution and 300 or more is severe. Negatives mean no data. For
     * example, 150 gives "轻度污染" and 151 gives "中度污染". The chain covers every int.
     */
    public static String airIndex(int code) {
        String airIndex = "";
        if (code < 0) {
            airIndex = "无";
        } else if (code <= 50) {
            airIndex = "优";
        } else if (code <= 100) {
            airIndex = "良";
        } else if (code <= 150) {
            airIndex = "轻度污染";
        } else if (code <= 200) {
            airIndex = "中度污染";

        } else if (code < 300) {
            airIndex = "重度污染";
        } else if (code >= 300) {
            airIndex = "严重污染";
        }
        return airIndex;
    }

    /**
     * Uses the same band bounds as airIndex, so one value's text and color always come from the
     * same band; keep the two methods in step when changing a bound. Negative values and 0 to 50
     * share one color.
     */
    public static int airIndexColor(int code) {
        int color = -9258653;
        if (code < 0) {
            color = -9258653;
        } else if (code <= 50) {
            color = -9258653;
        } else if (code <= 100) {
            color = -1981098;
        } else if (code <= 150) {
            color = -1669796;
        } else if (code <= 200) {
            color = -4304554;

        } else if (code < 300) {
            color = -6141579;
        } else if (code >= 300) {
            color = -8241849;
        }
        return color;
    }

    /**
     * Gives the same code-to-drawable mapping as element 1 of weatherInfo. Passing isDayNight as
     * true picks the alternate icons that weatherInfo picks when isNight is true, again only for
     * codes 0, 1, 3 and 13. The default branch sets crs_weather_18, so the initial value is
     * overwritten on every path.
     */
    public static int weatherIcon(int weather, boolean isDayNight) {
        int id = R.drawable.crs_weather_14;
        switch (weather) {
            case 0:
                id = (isDayNight ? R.drawable.crs_weather_05 : R.drawable.crs_weather_18);
                break;
            case 1:
                id = (isDayNight ? R.drawable.crs_weather_20 : R.drawable.crs_weather_19);
                break;
            case 2:
                id = R.drawable.crs_weather_21;
                break;
            case 3:
                id = (isDayNight ? R.drawable.crs_weather_15 : R.drawable.crs_weather_14);
                break;
            case 4:
                id = R.drawable.crs_weather_16;
                break;
            case 5:
                id = R.drawable.crs_weather_03;
                break;
            case 6:
                id = R.drawable.crs_weather_31;
                break;
            case 7:
                id = R.drawable.crs_weather_23;
                break;
            case 8:
                id = R.drawable.crs_weather_14;
                break;
            case 9:
                id = R.drawable.crs_weather_06;
                break;
            case 10:
                id = R.drawable.crs_weather_06;
                break;
            case 11:
                id = R.drawable.crs_weather_06;
                break;
            case 12:
                id = R.drawable.crs_weather_06;
                break;
            case 13:
                id = (isDayNight ? R.drawable.crs_weather_11 : R.drawable.crs_weather_12);
                break;
            case 14:
                id = R.drawable.crs_weather_11;
                break;
            case 15:
                id = R.drawable.crs_weather_37;
                break;
            case 16:
                id = R.drawable.crs_weather_34;
                break;
            case 17:
                id = R.drawable.crs_weather_34;
                break;
            case 18:
                id = R.drawable.crs_weather_13;
                break;
            case 19:
                id = R.drawable.crs_weather_03;
                break;
            case 20:
                id = R.drawable.crs_weather_36;
                break;
            case 21:
                id = R.drawable.crs_weather_14;
                break;
            case 22:
                id = R.drawable.crs_weather_06;
                break;
            case 23:
                id = R.drawable.crs_weather_06;
                break;
            case 24:
                id = R.drawable.crs_weather_06;
                break;
            case 25:
                id = R.drawable.crs_weather_06;
                break;
            case 26:
                id = R.drawable.crs_weather_37;
                break;
            case 27:
                id = R.drawable.crs_weather_34;
                break;
            case 28:
                id = R.drawable.crs_weather_34;
                break;
            case 29:
                id = R.drawable.crs_weather_01;
                break;
            case 30:
                id = R.drawable.crs_weather_02;
                break;
            case 31:
                id = R.drawable.crs_weather_36;
                break;
            case 32:
                id = R.drawable.crs_weather_57;
                break;
            case 33:
                id = R.drawable.crs_weather_11;
                break;

            case 49:
                id = R.drawable.crs_weather_58;
                break;
            case 53:
                id = R.drawable.crs_weather_53;
                break;
            case 54:
                id = R.drawable.crs_weather_55;
                break;
            case 55:
                id = R.drawable.crs_weather_56;
                break;
            case 56:
                id = R.drawable.crs_weather_56;
                break;
            case 57:
                id = R.drawable.crs_weather_57;
                break;
            case 58:
                id = R.drawable.crs_weather_58;
                break;
            default:
                id = R.drawable.crs_weather_18;
                break;

        }
        return id;
    }

    /**
     * Expects a zero-padded two-character code from "01" to "18"; an unpadded "1" matches nothing.
     * Unlike the int lookups, an unknown code returns null rather than an empty string. A null
     * argument throws NullPointerException, because Java's switch on a String dereferences it.
     */
    public static String alarmType(String type) {
        String typeStr = null;
        switch (type){
            case "01":
                typeStr = "台风";
                break;
            case "02":
                typeStr = "暴雨";
                break;
            case "03":
                typeStr = "暴雪";
                break;
            case "04":
                typeStr = "寒潮";
                break;
            case "05":
                typeStr = "大风";
                break;
            case "06":
                typeStr = "沙尘暴";
                break;
            case "07":
                typeStr = "高温";
                break;
            case "08":
                typeStr = "干旱";
                break;
            case "09":
                typeStr = "雷电";
                break;
            case "10":
                typeStr = "冰雹";
                break;
            case "11":
                typeStr = "霜冻";
                break;
            case "12":
                typeStr = "大雾";
                break;
            case "13":
                typeStr = "霾";
                break;
            case "14":
                typeStr = "道路结冰";
                break;
            case "15":
                typeStr = "灰霾";
                break;
            case "16":
                typeStr = "寒冷";
                break;
            case "17":
                typeStr = "森林火险";
                break;
            case "18":
                typeStr = "雷雨大风";
                break;
        }
        return typeStr;
    }

    /**
     * Maps alert levels "01" to "04" to four distinct packed color ints. A null level throws
     * NullPointerException from the String switch.
     */
    public static int alarmLevel(String level) {
        int colorID = Color.WHITE;
        switch (level){
            case "01":
                colorID = 0xff3366ff;
                break;
            case "02":
                colorID = 0xffffff01;
                break;
            case "03":
                colorID = 0xfffe9900;
                break;
            case "04":
                colorID = 0xffd72e29;
                break;
            // "05" only breaks, so it keeps the initial Color.WHITE. "06" and every unknown code,
            // such as "07", end up as Color.BLACK.
            case "05":
                break;
            case "06":
                colorID = Color.BLACK;
                break;
            default:
                colorID = Color.BLACK;
                break;
        }
        return colorID;
    }

    /**
     * Builds a speech sentence in this order: city name, current condition, today's high and low,
     * a wind name, and car-wash advice. It returns null if the location, city name, current
     * weather, forecast list, index or index list is missing or empty, even when part of the
     * sentence is already built. The car-wash clause is added only when an index of type 9 exists.
     */
    public static String montageTTSStr(WeatherBean.DataBean bean) {
        if (bean == null) {
            return null;
        }
        // The pattern allows at most one fraction digit and drops a trailing zero, so 12.0 is
        // spoken as "12" and 3.5 as "3.5".
        DecimalFormat df = new DecimalFormat("####.#");
        StringBuilder buffer = new StringBuilder();
        WeatherBean.LocationBean location = bean.getLocation();
        if (location == null) {
            return null;
        }
        String locationStr = location.getCityname();
        if (TextUtils.isEmpty(locationStr)) {
            return null;
        }
        buffer.append(locationStr);
        WeatherBean.CurrentWeatherBean currentWeatherBean = bean.getCurrentWeather();
        if (currentWeatherBean == null) {
            return null;
        }
        buffer.append(weather(bean.getCurrentWeather().getWeather ()));

        List<WeatherBean.ForecastBean> forecastBeans = bean.getForecast();
        if (forecastBeans == null || forecastBeans.size () == 0) {
            return null;
        }
        // Only the first forecast entry is used: its day temperature is treated as the high and
        // its night temperature as the low.
        String maxTemp = df.format(forecastBeans.get (0).getDayTemperature());
        // Swaps the minus sign for the word for "below zero" so speech reads it aloud; for
        // example, -3.5 formats as "-3.5" and becomes "零下3.5".
        if (maxTemp.contains("-")) {
            maxTemp = maxTemp.replaceAll("-", "零下");
        }
        String minTemp = df.format(forecastBeans.get(0).getNightTemperature());
        if (minTemp.contains("-")) {
            minTemp = minTemp.replaceAll("-", "零下");
        }
        buffer.append ("最高气温" + maxTemp + "度" + ",最低气温" + minTemp + "度" + ",");

        // The current wind power is used as an index into formatWindAndIndex's table. A value
        // outside 0 to 12 adds nothing, and the sentence goes straight from the temperatures to
        // the car-wash clause.
        buffer.append(formatWindAndIndex (currentWeatherBean.getWindPower ()));


        // Checked after the buffer is filled, so a missing index block discards the whole sentence
        // and the method returns null.
        WeatherBean.IndexBean index = bean.getIndex();
        if (index == null) {
            return null;
        }
        List<WeatherBean.IndicesBean> indices = index.getIndices();
        if (indices == null || indices.size () == 0) {
            return null;
        }
        // Stops at the first type-9 entry, so later duplicates are ignored. If no entry matches,
        // the sentence ends after the wind text.
        for (WeatherBean.IndicesBean indice : indices) {
            if (indice.getType() == 9) {//洗车指数
                // Integer.parseInt throws NumberFormatException for a non-numeric level, and
                // nothing here catches it. A numeric level outside 1 to 4 leaves only the "洗车."
                // suffix.
                buffer.append (washCarIndex (Integer.parseInt (indice.getLevel ())) + "洗车.");
                break;
            }
        }
        return buffer.toString();
    }

    /**
     * Holds its own 13-entry table, separate from windInfo. The 0 to 12 check keeps the array
     * access in bounds, so for example 4 gives "和风" and 13 or -1 give an empty string.
     */
    private static String formatWindAndIndex(int indexWindSpeed) {
        String windStr = "";

        if (indexWindSpeed >= 0 && indexWindSpeed < 13) {
            String[] windArr = {"无风", "软风", "轻风", "微风", "和风", "清风", "强风", "疾风", "大风 ", "烈风", "狂风", "暴风", "飓风"};
            windStr = windArr[indexWindSpeed];
        }
        return windStr;
    }

    /**
     * 获取天气信息
     */
    public void requestWeatherInfo(Context context, float lng,
                                   float lat, final IOnResultListener<WeatherBean.DataBean> onResultListener) {
        // Float string concatenation gives text such as "116.4,39.9". The location is saved before
        // the request starts, whatever the result turns out to be.
        String lngLat = lng + "," + lat;
        WeatherNewManager.getInstance().saveWeatherLocation(lngLat);
        LogManager.d("weather", "lng,lat:" + lngLat);
        // A new provider is made on each call. The listener must be set before getWeatherData so
        // that the response has somewhere to go.
        WeatherInfoProvider provider = new WeatherInfoProvider(context);
        provider.setOnProviderListener (new OnProviderListener() {
            @Override
            public void onProviderResponse(int requestId, int responseCode, ProviderResult providerResult) {
                LogManager.d ("weather", "responseCode:" + responseCode + ",result" + providerResult.getReason ());
                // Only response code 0 with a non-null result counts as success; anything else is
                // reported as "Error".
                if (responseCode == 0 && providerResult != null) {
                    try {
                        // The raw string is cached before parsing, so getWeatherInfo later reads
                        // exactly what was received here, even if parsing fails below.
                        WeatherNewManager.getInstance().saveWeatherInfo(providerResult.getResponseStr());
                        Gson gson = new Gson();
                        WeatherBean weatherBean = gson.fromJson(providerResult.getResponseStr(), WeatherBean.class);
                        // With a null listener, the response is still cached and parsed, but
                        // nothing is reported.
                        if (onResultListener != null) {
                            if (weatherBean == null) {
                                onResultListener.onError("Data is null");
                                return;
                            }
                            List<WeatherBean.DataBean> dataBeans = weatherBean.getData();
                            if (dataBeans == null || dataBeans.size() == 0){
                                onResultListener.onError("Data is null");
                                return;
                            }
                            // Only the first DataBean is delivered; any further entries in the
                            // list are dropped.
                            WeatherBean.DataBean dataBean = dataBeans.get(0);
                            if (dataBean != null){
                                onResultListener.onSuccess(dataBean);
                            } else {
                                onResultListener.onError("Data is null");
                            }
                        }
                    } catch (Exception e) {
                        // Catches exceptions from caching, Gson parsing and the listener's own
                        // onSuccess alike, so an exception thrown inside onSuccess also leads to
                        // onError with "Data is null".
                        onResultListener.onError("Data is null");
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onError("Error");
                    }
                }
            }

            @Override
            public void onReadResponse(int i, int i1) {

            }
        });
        // Starts the request; its result comes back through the onProviderResponse callback set
        // above.
        provider.getWeatherData (lng, lat);
    }

    /**
     * 获取天气预警信息
     */
    public void requestWeatherAlarmInfo(Context context, float lng,
                                        float lat, final IOnResultListener<WeatherAlarmBean> onResultListener) {
        // Works like requestWeatherInfo, but does not save a location and hands the whole parsed
        // WeatherAlarmBean to the listener without checking its contents.
        WeatherInfoProvider provider = new WeatherInfoProvider(context);
        provider.setOnProviderListener (new OnProviderListener() {
            @Override
            public void onProviderResponse(int requestId, int responseCode, ProviderResult providerResult) {
                if (responseCode == 0 && providerResult != null) {
                    try {
                        // Cached before parsing, which is what getWeatherAlarmInfo reads back
                        // later.
                        WeatherNewManager.getInstance().saveWeatherAlarmInfo(providerResult.getResponseStr());
                        Gson gson = new Gson();
                        WeatherAlarmBean weatherAlarmBean = gson.fromJson(providerResult.getResponseStr(), WeatherAlarmBean.class);
                        if (onResultListener != null) {
                            if (weatherAlarmBean != null) {
                                onResultListener.onSuccess(weatherAlarmBean);
                            } else {
                                onResultListener.onError("data is null");
                            }
                        }
                    } catch (Exception e) {
                        onResultListener.onError("data is null");
                    }
                } else {
                    if (onResultListener != null) {
                        onResultListener.onError("Error");
                    }
                }
            }

            @Override
            public void onReadResponse(int i, int i1) {

            }
        });
        // Starts the alert request; its result comes back through the listener set above.
        provider.getWeatherAlarmData (lng, lat);
    }

    /**
     * 获取天气信息
     */
    public void getWeatherInfo(IOnResultListener<WeatherBean.DataBean> onResultListener) {
        // With a null listener, the cache is not even read. An empty cache leads to onError. If
        // the cached JSON parses but has no usable first DataBean, neither callback runs.
        if (onResultListener != null) {
            String cacheWeatherInfo = WeatherNewManager.getInstance().getWeatherInfo();
            if (!TextUtils.isEmpty(cacheWeatherInfo)) {
                Gson gson = new Gson();
                // Parses on the caller's thread with no catch, so malformed cached JSON throws
                // straight out of this method.
                WeatherBean weatherBean = gson.fromJson(cacheWeatherInfo, WeatherBean.class);
                if (weatherBean != null) {
                    List<WeatherBean.DataBean> dataBeans = weatherBean.getData();
                    if (dataBeans != null && dataBeans.size() != 0){
                        WeatherBean.DataBean dataBean = dataBeans.get(0);
                        if (dataBean != null){
                            onResultListener.onSuccess(dataBean);
                        }
                    }
                }
            } else {
                onResultListener.onError("data is null");
            }
        }
    }

    /**
     * 获取天气预警信息
     */
    public void getWeatherAlarmInfo(IOnResultListener<WeatherAlarmBean> onResultListener) {
        // Reads the string cached by requestWeatherAlarmInfo. An empty cache and a null parse
        // result both report "数据为空".
        if (onResultListener != null) {
            String cacheWeatherAlarmInfo = WeatherNewManager.getInstance().getWeatherAlarmInfo();
            if (!TextUtils.isEmpty(cacheWeatherAlarmInfo)) {
                Gson gson = new Gson();
                WeatherAlarmBean weatherAlarmBean = gson.fromJson(cacheWeatherAlarmInfo, WeatherAlarmBean.class);
                if (weatherAlarmBean != null) {
                    onResultListener.onSuccess(weatherAlarmBean);
                } else {
                    onResultListener.onError("数据为空");
                }
            } else {
                onResultListener.onError("数据为空");
            }
        }
    }



    /**
     * 获取限行信息
     */
    public void getDayLimitInfo(Context context, String city, final IOnResultListener<String> onResultListener) {
        WeatherInfoProvider provider = new WeatherInfoProvider(context);
        provider.setOnProviderListener (new OnProviderListener() {
            @Override
            public void onProviderResponse(int requestId, int responseCode, ProviderResult providerResult) {
                // The day-limit response is passed on as a raw string, with no Gson parsing.
                if (responseCode == 0 && providerResult != null) {
                    String responseStr = providerResult.getResponseStr();
                    // Saved even when the response is empty, so the one-argument getDayLimitInfo
                    // will then report no data.
                    WeatherNewManager.getInstance().saveDayLimitInfo(responseStr);
                    if (onResultListener != null) {
                        if (TextUtils.isEmpty(responseStr)) {
                            onResultListener.onError("data is null");
                        } else {
                            onResultListener.onSuccess(providerResult.getResponseStr());
                        }
                    }
                } else {
                    onResultListener.onError("Error");
                }
            }

            @Override
            public void onReadResponse(int i, int i1) {

            }
        });
        // Starts the day-limit request for the given city; its result comes back through the
        // listener set above.
        provider.getDayLimitData(city);
    }

    /**
     * 获取限行信息
     */
    public void getDayLimitInfo(IOnResultListener<String> onResultListener) {
        // Returns the string cached by the city-based getDayLimitInfo as-is; an empty or missing
        // cache leads to onError.
        if (onResultListener != null) {
            String cacheDayLimit = WeatherNewManager.getInstance().getDayLimitInfo();
            if (!TextUtils.isEmpty(cacheDayLimit)) {
                onResultListener.onSuccess(cacheDayLimit);
            } else {
                onResultListener.onError("data is null");
            }
        }
    }
}
