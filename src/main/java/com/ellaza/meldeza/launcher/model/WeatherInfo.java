package com.ellaza.meldeza.launcher.model;

/**
 * Current weather: condition code and temperature.
 */
public class WeatherInfo {

    private int weather;
    private String temperature;

    public int getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

}
