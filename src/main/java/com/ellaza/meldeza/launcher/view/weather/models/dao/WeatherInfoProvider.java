/*
 * Builds GET URLs for a location forecast, location weather alarms and a city vehicle-restriction
 * lookup, and passes each URL to the inherited getDataFromNet. Before sending, the two weather
 * calls compute signed headers from the finished URL with SignUtil; the restriction call sets
 * none. Responses come back through WeatherParser. WeatherParser returns the raw body unchanged
 * with response code 1, or returns code 0 when the body is null.
 */
package com.ellaza.meldeza.launcher.view.weather.models.dao;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.util.SignUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WeatherInfoProvider extends Provider {
    private static final String BASE_URL = "https://weather-api.example/weather/p1/";
    public static final String WEATHER_FORECAST = "forecastByLocation";
    public static final String WEATHER_ALARM = "alarmByLocation";

    /**
     * Already carries a query string, so getDayLimitData appends the city with '&ct=' rather than
     * '?'.
     */
    public static final String LIMIT_URL = "https://carlimit-api.example/opentsp/cms/api/carlimit/search?tp=46_1&ch=utf-8&ak=YOUR_LIMIT_API_KEY";

    public static final String LANGUAGE_ZH_CN = "zh_CN";

    public static final String LANGUAGE_EN_US = "en_US";

    public WeatherInfoProvider(Context context) {
        super(context);
    }

    @Override
    public ResultParser createResultParser() {
        return new WeatherParser();
    }

    /**
     * 获取天气信息，每次请求前重新生成签名请求头
     * @param lng
     *            经度
     * @param lat
     *            纬度
     * @param language
     *            [zh_CN | en_US ]
     * @param level
     *            level参数
     * @param has24hour
     *            是否需要24小时天气信息
     * @param forecastType
     *            预报类型
     * @param hisDay
     *            历史天数
     *
     */
    public void getWeatherData( float lng, float lat,
                        String language, int level, boolean has24hour, int forecastType,
                        int hisDay) {
        // Parameters are joined by plain concatenation, with floats in Float.toString form (lng
        // 118.1f gives '118.1'). Language is not URL-encoded, so it must contain only query-safe
        // characters.
        String url = BASE_URL
                + WEATHER_FORECAST
                + "?lng=" + lng + "&lat=" + lat
                + "&language=" + language
                + "&level=" + level + "&has24hour=" + has24hour + "&forecasttype=" + forecastType
                + "&hisday=" + hisDay + "&cata=json&apiKey=YOUR_WEATHER_API_KEY";
        LogManager.d("weather", url);
        // The signature header is derived from the exact URL. It must therefore be set after the
        // URL is complete and before the request is sent, and it is regenerated on every call.
        setHeaders(SignUtil.getRequestSignHeader(mContext,url));
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, url);

    }
    public void getWeatherData(float lng, float lat){
        // Defaults: Chinese language, level 2, no 24-hour data, forecast type 7, one history day.
        getWeatherData(lng,lat,LANGUAGE_ZH_CN,2,false,7,1);
    }
    /**
     * 获取天气预警信息，每次请求前重新生成签名请求头
     * @param lng
     *            经度
     * @param lat
     *            纬度
     * @param language
     *            [zh_CN | en_US ]
     */
    public void getWeatherAlarmData( float lng, float lat,
                        String language) {
        String url = BASE_URL
                + WEATHER_ALARM
                + "?lng=" + lng + "&lat=" + lat
                + "&language=" + language
                 + "&cata=json&apiKey=YOUR_WEATHER_API_KEY";
        LogManager.d("weather", "AlarmData:"+url);
        setHeaders(SignUtil.getRequestSignHeader(mContext,url));
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, url);
    }
    public void getWeatherAlarmData(float lng, float lat){
        getWeatherAlarmData(lng,lat,LANGUAGE_ZH_CN);
    }

    /**
     * 搜车身限行
     * @param cityName 城市名
     */
    public void getDayLimitData(String cityName){
        // Starts empty so that, if encoding were to fail, the request still goes out with an empty
        // ct value. UTF-8 is a charset every Java platform must support, so the catch is not
        // reached in practice.
        String encodedCityName = "";
        try {
            encodedCityName = URLEncoder.encode(cityName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = LIMIT_URL + "&ct="+encodedCityName;
        getDataFromNet(HttpHandler.HttpRequestType.GET, 0, -1, url);
    }

    private class WeatherParser extends ResultParser {

        /**
         * 原样返回响应数据
         */
        @Override
        public ProviderResult parseResult(int servicesCode, int key, String json) {
            ProviderResult entry = new ProviderResult();
            // A null body skips to response code 0 below; any non-null body, even an empty one,
            // counts as success.
            if (json != null) {
                try {
                    entry.setReason(json);
                    entry.setResponseStr(json);
                    entry.setResponseCode(1);
                    return entry;
                } catch (Exception e) {

                }
            }
            entry.setResponseCode(0);
            return entry;
        }
    }
}
