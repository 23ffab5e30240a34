/*
 * Process-wide singleton that decides when to fetch weather for a location, fires paired forecast
 * and alarm requests through WeatherData, and fans the results out to every registered
 * WeatherCallback. update(Location) either skips, keeps the fix for later when offline, or calls
 * getInfoFromServer. getInfoFromServer allows one request in flight and arms a ten-second timeout
 * that retries up to twice before reporting INFO_NET_TIMEOUT. A Handler carries the timers, and
 * the update time, query location and response JSON are persisted through MyPreferenceManager. Add
 * callbacks before calling checkLocationAndNet or update, because events reach only the listeners
 * registered at that moment.
 */
package com.ellaza.meldeza.launcher.view.weather.models.dao;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.view.weather.models.api.IOnResultListener;
import com.ellaza.meldeza.launcher.view.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.view.weather.util.WeatherUtil;

import java.util.ArrayList;
import java.util.List;

public class WeatherNewManager {
    /**
     * Preference keys for the persisted response JSON, query location and update time.
     */
    private static final String WEATHER_INFO = "weather_info_json";
    private static final String WEATHER_WARN_INFO = "weather_warn_info_json";
    private static final String WEATHER_LOCATION = "weather_location";
    private static final String SP_UPDATE_TIME = "weather_update_time";
    private static final String DAY_LIMIT_INFO = "day_limit_info";
    private static final String KEY_CITY = "city";
    /**
     * Refresh interval in milliseconds, one hour (3,600,000) by default. It is rewritten on each
     * successful response whose city matches, and isNeedRefresh reads it.
     */
    private static long sUpdateWeatherTime = 60*60*1000 ;
    private MainApplication application;
    /**
     * A plain list: a callback added twice is notified twice. Callbacks must not add or remove
     * listeners during a notification, because the for-each loops would throw
     * ConcurrentModificationException.
     */
    private List<WeatherCallback> callbacks = new ArrayList<>();
    /**
     * Holds -1 until saveUpdateTime runs in this process; onSuccess uses this to tell the first
     * success from later ones.
     */
    private long lastUpdateWeather = -1l;
    private static WeatherNewManager mWeatherManager = null;
    /**
     * Allows only one request in flight. It is cleared on success, on a request timeout, or one
     * second after an error through message 0.
     */
    private boolean isUpdating = false;
    /**
     * Coordinates of a request that failed while offline. 0 means none, and updateWeather replays
     * them only when both are non-zero.
     */
    private float lastLongitude;
    private float lastLatitude;
    private boolean isNotNet;
    /**
     * False until the first successful response; before then update requests on every fix,
     * whatever the city or age.
     */
    private boolean hasWeather = false;
    private String cityName;
    /**
     * Fix received while offline, replayed by updateWeather when no failed coordinates are stored.
     */
    private Location lastLocation;
    private Location curLocation;
    /**
     * 联网超时
     */
    public static final String INFO_NET_TIMEOUT = "weather_net_timeout";
    /**
     * GPS定位超时
     */
    public static final String INFO_LOCATION_TIMEOUT = "weather_location_timeout";
    /**
     * 无网络
     */
    public static final String INFO_NO_NET = "weather_no_net";
    /**
     * GPS没打开，无法定位
     */
    public static final String INFO_NO_LOCATION = "weather_no_location";
    /**
     * Counts consecutive timeouts; it is reset on success and after the third timeout.
     */
    private int requestTimes = 0;
    /**
     * 获取当前的位置信息
     */
    public Location getCurLocation() {
        return curLocation;
    }

    private boolean notLocate;
    /**
     * Handler(Callback) binds to the creating thread's Looper, so getInstance must first run on a
     * thread that has one. Messages: 0 clears isUpdating, 1 is the request timeout, 2 applies a
     * delayed city name, 3 reports a location timeout.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 请求超时，重试，第三次放弃
                    isUpdating = false;
                    // Trace: the first timeout makes 1 and retries, the second makes 2 and
                    // retries, and the third makes 3, resets to 0 and reports INFO_NET_TIMEOUT.
                    // One request therefore gets at most two retries.
                    requestTimes ++;
                    if (requestTimes == 3) {
                        requestTimes = 0;
                        for (WeatherCallback c : callbacks) {
                            c.onWeatherError(INFO_NET_TIMEOUT);
                        }
                    } else {
                        // obj is the 'lng,lat' string built when the timeout was armed, e.g.
                        // '118.1,24.5', parsed back as longitude then latitude.
                        String obj = (String) msg.obj;
                        String[] split = obj.split(",");
                        getInfoFromServer(Float.parseFloat(split[0]),Float.parseFloat(split[1]));
                    }
                    break;
                case 0:
                    isUpdating = false;
                    break;
                case 2:
                    // Applied 60 seconds after a response named a different city, so an update
                    // within that window still compares against the old name.
                    cityName = (String) msg.obj;
                    break;
                case 3:
                    // Fires 15 seconds after checkLocationAndNet unless update removed it first.
                    for (WeatherCallback c : callbacks) {
                        c.onWeatherError(INFO_LOCATION_TIMEOUT);
                    }
                    break;
            }
            return true;
        }
    });

    private WeatherNewManager() {
        application = MainApplication.getInstance();
    }

    public static WeatherNewManager getInstance() {
        if (mWeatherManager == null) {
            synchronized (WeatherNewManager.class) {
                if (mWeatherManager == null) {
                    mWeatherManager = new WeatherNewManager();
                }
            }
        }
        return mWeatherManager;
    }

    /**
     * @param flag
     *        true:不需要定位
     *        false:需要定位
     */
    public void setNotLocate(boolean flag) {
        this.notLocate = flag;
    }

    /**
     * 清除上次保存的信息
     */
    public void clearLastInfo() {
        LogManager.ds("weather","clearLastInfo-----");
        // Writes null under all three response keys; the update time and query location are kept.
        saveWeatherInfo(null);
        saveWeatherAlarmInfo(null);
        saveDayLimitInfo(null);
    }

    /**
     * 检查GPS和网络情况
     * @param context 上下文
     */
    public void checkLocationAndNet(Context context) {
        // Network is checked first, so with no network INFO_NO_NET is reported even when location
        // is also off.
        if (CommonUtil.isNetworkAvailable(context)) {
            if (!WeatherUtil.isLocationOpen(context)) {
                for (WeatherCallback c : callbacks) {
                    c.onWeatherError(INFO_NO_LOCATION);
                }
            } else {
                // Arms the location timeout; update cancels it unless update returns on its
                // offline path.
                handler.sendEmptyMessageDelayed(3,15*1000);
            }
        } else {
            for (WeatherCallback c : callbacks) {
                c.onWeatherError(INFO_NO_NET);
            }
        }
    }

    /**
     * 定位成功后更新数据
     *
     * @param location 定位location
     */
    public void update(Location location) {
        // Recorded before any early return, so getCurLocation reflects the latest fix even when no
        // request follows.
        curLocation = location;
        if (isUpdating) {
            LogManager.d("weather", "return,-----> isUpdating:" + isUpdating);
            handler.removeMessages(3);
            return;
        }
        // Offline: the fix is kept for updateWeather, and the pending location timeout is not
        // cancelled on this path.
        if (!CommonUtil.isNetworkAvailable(application.getApplicationContext())) {
            LogManager.d("weather", "return,-----> isNetworkAvailable:" + false);
            isNotNet = true;
            lastLocation = location;
            return;
        } else {
            isNotNet = false;
            lastLocation = null;
        }
        handler.removeMessages(3);
        // Uses the saved 'lng,lat' string instead of the fix, so saveWeatherLocation must have
        // been called first. If nothing was saved and null comes back, split would throw.
        if (notLocate) {
            String[] l = getWeatherLocation().split(",");
            getInfoFromServer(Float.parseFloat(l[0]), Float.parseFloat(l[1]));
        } else {
            // Requires the fix to carry extras; a null Bundle from getExtras would throw here.
            String cityTmp = location.getExtras().getString(KEY_CITY);
            // After the first success, a request is made only when the city is non-empty and
            // either differs from cityName or isNeedRefresh is true. An empty city makes no
            // request. Longitude is passed first to match getInfoFromServer.
            if (hasWeather) {
                if (!TextUtils.isEmpty(cityTmp)) {
                    if (!cityTmp.equals(cityName)) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        getInfoFromServer((float)longitude, (float)latitude);
                        cityName = cityTmp;
                    } else {
                        if (isNeedRefresh()) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            getInfoFromServer((float)longitude, (float)latitude);
                            cityName = cityTmp;
                        }
                    }
                }
            } else {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                getInfoFromServer((float)longitude, (float)latitude);
                cityName = cityTmp;
            }
        }
    }

    private boolean isNeedRefresh() {
        // With no saved time, the default -1 makes the difference huge, so a refresh is always
        // needed.
        return getCurrentTime() - getUpdateTime() > sUpdateWeatherTime;
    }

    /**
     * 保存最后一次更新时间
     */
    public void saveUpdateTime() {
        lastUpdateWeather = System.currentTimeMillis();
        MyPreferenceManager.getInstance(application.getApplicationContext()).commitLong(SP_UPDATE_TIME, lastUpdateWeather);
    }

    /**
     * 获取最后一次更新时间
     *
     * @return 返回long型时间，单位毫秒
     */
    public long getUpdateTime() {
        return MyPreferenceManager.getInstance(application.getApplicationContext()).getLong(SP_UPDATE_TIME, -1);
    }

    /**
     * 获取当前时间戳
     */
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 保存天气查询位置
     *
     * @param str 经度,纬度格式
     */
    public void saveWeatherLocation(String str) {
        MyPreferenceManager.getInstance(application.getApplicationContext()).commitString(WEATHER_LOCATION, str);
    }

    /**
     * 获取天气查询位置
     */
    public String getWeatherLocation() {
        return MyPreferenceManager.getInstance(application.getApplicationContext()).getString(WEATHER_LOCATION, null);
    }

    /**
     * 保存天气信息
     *
     * @param jsonStr 天气信息json
     */
    public void saveWeatherInfo(String jsonStr) {
        MyPreferenceManager.getInstance(application.getApplicationContext()).commitString(WEATHER_INFO, jsonStr);
    }

    /**
     * 获取天气信息
     */
    public String getWeatherInfo() {
        return MyPreferenceManager.getInstance(application.getApplicationContext()).getString(WEATHER_INFO, null);
    }

    /**
     * 保存天气预警信息
     *
     * @param jsonStr 预警信息json
     */
    public void saveWeatherAlarmInfo(String jsonStr) {
        MyPreferenceManager.getInstance(application.getApplicationContext()).commitString(WEATHER_WARN_INFO, jsonStr);
    }

    /**
     * 获取天气预警信息
     */
    public String getWeatherAlarmInfo() {
        return MyPreferenceManager.getInstance(application.getApplicationContext()).getString(WEATHER_WARN_INFO, null);
    }

    public void saveDayLimitInfo(String jsonStr) {
        MyPreferenceManager.getInstance(application.getApplicationContext()).commitString(DAY_LIMIT_INFO, jsonStr);
    }

    public String getDayLimitInfo(){
        return MyPreferenceManager.getInstance(application.getApplicationContext()).getString(DAY_LIMIT_INFO, null);
    }
    /**
     * 重新请求数据
     */
    public void updateWeather() {
        // Acts only after an offline failure or an offline fix; stored failed coordinates take
        // priority over the stored fix.
        if (isNotNet) {
            if (lastLongitude != 0 && lastLatitude != 0) {
                getInfoFromServer(lastLongitude, lastLatitude);
            } else if (lastLocation != null) {
                update(lastLocation);
            }
        }
    }

    /**
     * Silently ignored while isUpdating is true. Otherwise it starts the forecast and alarm
     * requests together and arms the timeout.
     */
    public void getInfoFromServer(float lng, float lat) {
        LogManager.ds("weather", "isUpdating = " + isUpdating+",lng:"+lng+",lat:"+lat);
        if (!isUpdating) {
            isUpdating = true;
            // Drops any older timeout before the new one is armed below, so only one retry chain
            // is pending.
            handler.removeMessages(1);
            for (WeatherCallback c : callbacks) {
                c.onWeatherRequesting();
            }
            WeatherData weatherData = new WeatherData();
            weatherData.requestWeatherInfo(application.getApplicationContext(), lng, lat, new IOnResultListener<WeatherBean.DataBean>() {
                @Override
                public void onSuccess(final WeatherBean.DataBean result) {
                    // Success ends the retry chain: the counter is reset and the pending timeout
                    // removed.
                    requestTimes = 0;
                    handler.removeMessages(1);
                    WeatherBean.LocationBean location = result.getLocation();
                    LogManager.e("weather", "location.getCityname():"+(location != null ? location.getCityname() : null)+",cityName:"+cityName);
                    if (location != null) {
                        // A different city defers the name change by 60 seconds and keeps the
                        // current interval.
                        if (!TextUtils.equals(location.getCityname(), cityName)) {
                            Message message = handler.obtainMessage(2, location.getCityname());
                            handler.sendMessageDelayed(message,60*1000);
                        } else {
                            // On the first success in this process, the interval comes from the
                            // correctTime minutes. Trace: t=20 gives 20*60,000 = 1,200,000 ms;
                            // t=-15 gives 45*60,000 = 2,700,000 ms; t=0 gives a full hour.
                            if (lastUpdateWeather == -1) {
                                int t = WeatherUtil.correctTime(result.getServerDate());
                                if (t > 0) {
                                    sUpdateWeatherTime = t * 60*1000;
                                } else {
                                    sUpdateWeatherTime = (t + 60)*60*1000;
                                }
                            } else {
                                // Later same-city successes use one hour.
                                sUpdateWeatherTime = 60*60*1000;
                            }
                        }
                    }
                    // Saved even when the city differed, so isNeedRefresh measures from this
                    // response.
                    saveUpdateTime();
                    for (WeatherCallback l : callbacks) {
                            l.onWeatherNotify(result);
                    }
                    isNotNet = false;
                    lastLongitude = 0f;
                    lastLatitude = 0f;
                    hasWeather = true;
                    // Cleared only after listeners run, so a getInfoFromServer call made from
                    // onWeatherNotify is ignored.
                    isUpdating = false;
                }

                @Override
                public void onError(String result) {
                    // Listeners get the literal 'Error', not the received text.
                    for (WeatherCallback c : callbacks) {
                        c.onWeatherError("Error");
                    }
                    if (!CommonUtil.isNetworkAvailable(application.getApplicationContext())) {
                        isNotNet = true;
                        lastLongitude = lng;
                        lastLatitude = lat;
                    }
                    // isUpdating stays true for one more second. The ten-second timeout is not
                    // removed here, so it can still trigger a retry.
                    handler.sendEmptyMessageDelayed(0,1000);
                }
            });
            // Runs independently of the forecast request; its outcome never touches isUpdating,
            // the timeout or requestTimes.
            weatherData.requestWeatherAlarmInfo(application.getApplicationContext(), lng, lat, new IOnResultListener<WeatherAlarmBean>() {
                @Override
                public void onSuccess(WeatherAlarmBean weatherAlarmBean) {
                    if (weatherAlarmBean != null) {
                        for (WeatherCallback c : callbacks) {
                            c.onWeatherAlarmNotify(weatherAlarmBean);
                        }
                    }
                }

                @Override
                public void onError(String result) {
                    for (WeatherCallback c : callbacks) {
                        c.onWeatherAlarmError("Error");
                    }
                }
            });
            // Timeout payload: e.g. 118.1f,24.5f becomes '118.1,24.5', which message 1 parses
            // back.
            Message message = handler.obtainMessage(1,lng+","+lat);
            handler.sendMessageDelayed(message,10*1000);
        }
    }

    /**
     * Reads stored data and notifies only the given callback, not the registered list. A null
     * weather result is skipped, while the alarm result is passed on as is.
     */
    public void getInfoFromLocal(final WeatherCallback callback) {
        WeatherData weatherData = new WeatherData();
        weatherData.getWeatherInfo(new IOnResultListener<WeatherBean.DataBean>() {
            @Override
            public void onSuccess(WeatherBean.DataBean result) {
                if (result != null) {
                    callback.onWeatherNotify(result);
                }
            }

            @Override
            public void onError(String result) {
                callback.onWeatherError(result);
            }
        });
        weatherData.getWeatherAlarmInfo(new IOnResultListener<WeatherAlarmBean>() {
            @Override
            public void onSuccess(WeatherAlarmBean result) {
                callback.onWeatherAlarmNotify(result);
            }

            @Override
            public void onError(String result) {
                callback.onWeatherAlarmError(result);
            }
        });
    }

    public void getDayLimitInfo(String cityName,final WeatherCallback callback){
        WeatherData data = new WeatherData();
        if (callback!=null){
            // Progress text is sent first, then followed by the restriction value if the response
            // parses.
            callback.onDayLimitNotify("限行信息获取中......");
        }
        data.getDayLimitInfo(application.getApplicationContext(), cityName, new IOnResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                // The pipe is escaped because split takes a regex. Only field index 9 is used, and
                // responses with fewer than ten fields notify nothing further.
                String[] weatherArr = result.split("\\|");
                if (weatherArr.length>9){
                    String limitNum = weatherArr[9];
                    if (callback!=null){
                        callback.onDayLimitNotify(limitNum);
                    }
                }
            }

            @Override
            public void onError(String result) {
                if (callback!=null){
                    callback.onDayLimitError(result);
                }
            }
        });

    }

    /**
     * Same parsing as the city variant, but without the progress message first.
     */
    public void getDayLimitInfo(final WeatherCallback callback){
        WeatherData data = new WeatherData();
        data.getDayLimitInfo(new IOnResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                String[] weatherArr = result.split("\\|");
                if (weatherArr.length>9){
                    String limitNum = weatherArr[9];
                    if (callback!=null){
                        callback.onDayLimitNotify(limitNum);
                    }
                }
            }

            @Override
            public void onError(String result) {
                if (callback!=null){
                    callback.onDayLimitError(result);
                }
            }
        });
    }
    /**
     * 注册天气信息变化监听
     *
     * @param l 回调接口
     */
    public void addWeatherCallback(WeatherCallback l) {
        // No null or duplicate check; the listener receives events until it is removed or the list
        // is cleared.
        this.callbacks.add(l);
    }


    /**
     * 移除天气回调监听
     *
     * @param l 回调接口
     */
    public void removeWeatherCallback(WeatherCallback l) {
        this.callbacks.remove(l);
    }

    /**
     * 移除全部注册监听
     */
    public void clearWeatherCallbacks() {
        this.callbacks.clear();
    }
}
