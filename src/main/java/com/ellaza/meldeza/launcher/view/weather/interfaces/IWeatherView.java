/*
 * Contract a weather screen implements so presenting code can push refresh time, current
 * conditions, a multi-day forecast, indices and alarms to it, and can switch its empty state,
 * loading dialog and back navigation. Only signatures are declared here.
 */
package com.ellaza.meldeza.launcher.view.weather.interfaces;

import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.view.weather.models.bean.WeatherBean;

import java.util.List;

public interface IWeatherView {
    void updateRefreshTime(String refreshTime);

    void clearAlarmInfo();

    void showWeatherInfo(WeatherBean.DataBean forecastBean);

    void showForecast(List<String> timeList, List<String> weatherList, List<Float> maxList,
                      List<Float> minList,List<Integer> dayIcons, List<Integer> nightIcons);

    void showIndex(List<WeatherBean.IndicesBean> indices);

    void showAlarmInfo(List<WeatherAlarmBean.DataBean> alarmInfoList);

    void onBack();

    void showEmptyView(boolean show);

    void showDialog();

    void stopDialog();
}
