/*
 * Holds the forecast reply as plain Gson-filled fields: data is a list of DataBean entries, each
 * carrying location, current weather, air quality, forecast days, past days and a list of indices.
 * No code here sets a field, so every value comes from the JSON; a missing key leaves an object,
 * list or String null and a number 0. The getters return the stored objects and lists themselves.
 */
package com.ellaza.meldeza.launcher.view.weather.models.bean;

import java.util.List;

/**
 * Forecast reply of the weather service, read with Gson.
 */
public class WeatherBean {

    /**
     * Null when the reply has no data key, so check it and its size before reading an entry.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One entry of the reply; forecast and hisforecast share the day fields of ForecastBean.
     */
    public static class DataBean {
        private String serverDate;
        private LocationBean location;
        private CurrentWeatherBean currentWeather;
        private WeatherAirBean weatherAir;
        private List<ForecastBean> forecast;
        private List<HisforecastBean> hisforecast;
        private IndexBean index;

        public String getServerDate() {
            return serverDate;
        }

        public LocationBean getLocation() {
            return location;
        }

        public CurrentWeatherBean getCurrentWeather() {
            return currentWeather;
        }

        public WeatherAirBean getWeatherAir() {
            return weatherAir;
        }

        public List<ForecastBean> getForecast() {
            return forecast;
        }

        public List<HisforecastBean> getHisforecast() {
            return hisforecast;
        }

        public IndexBean getIndex() {
            return index;
        }
    }

    public static class LocationBean {
        private String adminname;
        private String cityname;

        public String getAdminname() {
            return adminname;
        }

        public String getCityname() {
            return cityname;
        }
    }

    public static class CurrentWeatherBean {
        /**
         * Temperature is a String here but a float in ForecastBean, so the two need different
         * handling when shown.
         */
        private String temperature;
        /**
         * weather, windDirection and windPower are integers kept as sent; nothing here maps them
         * to text.
         */
        private int weather;
        private int windDirection;
        private int windPower;
        private String visibility;

        public String getTemperature() {
            return temperature;
        }

        public int getWeather() {
            return weather;
        }

        public int getWindDirection() {
            return windDirection;
        }

        public int getWindPower() {
            return windPower;
        }

        public String getVisibility() {
            return visibility;
        }
    }

    public static class WeatherAirBean {
        /**
         * aqi reads as 0 when the key is missing, the same as a real value of zero.
         */
        private int aqi;
        private String desc;

        public int getAqi() {
            return aqi;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static class ForecastBean {
        private String time;
        private int dayWeather;
        private int nightWeather;
        /**
         * A temperature absent from the JSON reads as 0.0, which looks like a real reading.
         */
        private float dayTemperature;
        private float nightTemperature;
        private int nightWindDirection;
        private int nightWindPower;

        public String getTime() {
            return time;
        }

        public int getDayWeather() {
            return dayWeather;
        }

        public int getNightWeather() {
            return nightWeather;
        }

        public float getDayTemperature() {
            return dayTemperature;
        }

        public float getNightTemperature() {
            return nightTemperature;
        }

        public int getNightWindDirection() {
            return nightWindDirection;
        }

        public int getNightWindPower() {
            return nightWindPower;
        }
    }

    /** The past days: the same fields as a forecast day. */
    public static class HisforecastBean extends ForecastBean {
    }

    public static class IndexBean {
        /**
         * Null when the index object lacks the indices key.
         */
        private List<IndicesBean> indices;

        public List<IndicesBean> getIndices() {
            return indices;
        }
    }

    /**
     * One index: an integer type with level and desc as text, all kept as sent.
     */
    public static class IndicesBean {
        private int type;
        private String level;
        private String desc;

        public int getType() {
            return type;
        }

        public String getLevel() {
            return level;
        }

        public String getDesc() {
            return desc;
        }
    }
}
