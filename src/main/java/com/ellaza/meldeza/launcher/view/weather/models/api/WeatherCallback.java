/*
 * Base listener whose methods all have empty bodies, so subclasses override only the events they
 * need. WeatherNewManager calls these for request start, weather data, alarms, errors and
 * vehicle-restriction updates.
 */
package com.ellaza.meldeza.launcher.view.weather.models.api;

import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;

public class WeatherCallback {
    /**
     * 天气请求中
     */
    public void onWeatherRequesting(){

    }

    /**
     * 天气服务器信息通知回调  解析本地存储数据之后将会回调本接口
     *
     * @param weatherBean 天气实体类
     */
    public void onWeatherNotify(WeatherBean.DataBean weatherBean) {
    }

    /**
     * 回调错误信息
     *
     * @param errorTag 返回错误信息
     */
    public void onWeatherError(String errorTag) {
    }
    /**
     * 预警回调
     *
     * @param weatherAlarmBean 预警信息回调
     */
    public void onWeatherAlarmNotify(WeatherAlarmBean weatherAlarmBean) {
    }

    /**
     * 预警回调错误信息
     *
     * @param alarmTag 返回错误信息
     */
    public void onWeatherAlarmError(String alarmTag) {
    }

    /**
     * Receives either a progress text or field index 9 of the pipe-split restriction response.
     */
    public void onDayLimitNotify(String dayLimitInfo){

    }

    public void onDayLimitError(String errorTag){

    }
}
