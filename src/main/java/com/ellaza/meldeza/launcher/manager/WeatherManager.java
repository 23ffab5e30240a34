package com.ellaza.meldeza.launcher.manager;

import android.content.Context;

import com.ellaza.meldeza.launcher.model.WeatherInfo;
import com.ellaza.meldeza.launcher.view.weather.models.dao.WeatherData;

/**
 * Formats the older {@link WeatherInfo} for the home page's weather line.
 */
public class WeatherManager {

    private static WeatherManager sInstance;
    private Context mContext;

    private WeatherManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized WeatherManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeatherManager(context);
        }
        return sInstance;
    }

    /** The weather condition's name, from the code table the weather page uses. */
    public String formatWeatherIndex(WeatherInfo info) {
        return WeatherData.weather(info.getWeather());
    }
}
