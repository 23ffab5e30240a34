// Part of the iFlytek AIUI stand-in (no real SDK class): the answer text of AIUI's weather skill.
// AIUI's cloud answers from a weather service for the device's location; here that service is the
// local server's weather endpoint (/weather/p1/forecastByLocation, reached when the system property
// "launcher.server" is set), asked for the device's last known location. A city the user names
// must be the one the service reports for that location, otherwise there is no answer (as AIUI
// gives none for a place it cannot look up).
package com.iflytek.aiui;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class WeatherAnswer {

    /** National weather codes 0-9 (the service's "weather" and "dayWeather" values). */
    private static final String[] NAMES = {"晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨", "中雨", "大雨"};

    private WeatherAnswer() {
    }

    /** The spoken answer for city ("" for here) and day (今天/明天/后天 or ""), or null. */
    static String answer(String city, String day, Location location) {
        String server = System.getProperty("launcher.server");
        if (server == null || server.isEmpty() || location == null) {
            return null;
        }
        try {
            URL url = new URL(server + "/weather/p1/forecastByLocation?lng=" + location.getLongitude() + "&lat="
                    + location.getLatitude() + "&forecasttype=3");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            JSONObject data = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8))
                    .getJSONArray("data").getJSONObject(0);
            String cityName = data.getJSONObject("location").getString("cityname");
            if (!city.isEmpty() && !cityName.startsWith(city.replaceAll("市$", ""))) {
                return null;
            }
            int index = "明天".equals(day) ? 1 : "后天".equals(day) ? 2 : 0;
            JSONArray forecast = data.getJSONArray("forecast");
            if (forecast.length() <= index) {
                return null;
            }
            JSONObject f = forecast.getJSONObject(index);
            int code = index == 0 ? data.getJSONObject("currentWeather").getInt("weather") : f.getInt("dayWeather");
            String name = code >= 0 && code < NAMES.length ? NAMES[code] : "";
            return cityName + (day.isEmpty() ? "今天" : day) + name + "，" + f.getInt("nightTemperature") + "℃到"
                    + f.getInt("dayTemperature") + "℃";
        } catch (Exception e) {
            System.err.println("aiui stand-in: weather service failed: " + e);
            return null;
        }
    }
}
