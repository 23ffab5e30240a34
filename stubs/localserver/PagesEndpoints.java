/*
 * Part of the local server stand-in (see LocalServer): the servers of the home, weather and news
 * pages. Stands in for
 *   service.example/opentsp/cms/api/news/{channel,newslist,content} (ChannelProvider) and the
 *     pictures the articles name (news/image);
 *   weather-api.example/weather/p1/{forecastByLocation,alarmByLocation} (WeatherInfoProvider);
 *   carlimit-api.example/opentsp/cms/api/carlimit/search (limit text split on '|');
 *   service.launcher.example/welink/user/refreshToken, /ssoapi/user/queryPic (login token, avatar);
 *   service.launcher.example/welink/activity/{entry/getConfig,get,page} (campaign icon, list and page).
 * Replies are computed from the request and the data files in stubs/localserver/pages/
 * (folder set by the localserver.data property, relative to the working directory).
 */
package localserver;

import static localserver.LocalServer.base;
import static localserver.LocalServer.json;
import static localserver.LocalServer.png;
import static localserver.LocalServer.query;
import static localserver.LocalServer.send;
import static localserver.LocalServer.str;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PagesEndpoints {

    private PagesEndpoints() {
    }

    static void register(HttpServer server) {
        server.createContext("/opentsp/cms/api/news/channel", json(PagesEndpoints::newsChannels));
        server.createContext("/opentsp/cms/api/news/newslist", json(PagesEndpoints::newsList));
        server.createContext("/opentsp/cms/api/news/content", json(PagesEndpoints::newsContent));
        server.createContext("/opentsp/cms/api/news/image", PagesEndpoints::image);
        server.createContext("/weather/p1/forecastByLocation", json(PagesEndpoints::forecast));
        server.createContext("/weather/p1/alarmByLocation", json(PagesEndpoints::alarms));
        server.createContext("/opentsp/cms/api/carlimit/search", json(PagesEndpoints::carLimit));
        server.createContext("/welink/user/refreshToken", json(PagesEndpoints::refreshToken));
        server.createContext("/ssoapi/user/queryPic", PagesEndpoints::avatar);
        server.createContext("/welink/activity/entry/getConfig", json(PagesEndpoints::campaignConfig));
        server.createContext("/welink/activity/get", json(PagesEndpoints::campaignList));
        server.createContext("/welink/activity/image", PagesEndpoints::image);
        server.createContext("/welink/activity/page", PagesEndpoints::campaignPage);
    }

    // ---- news ----

    private static String newsChannels(HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder items = new StringBuilder();
        for (String[] row : rows("news.txt", "channel")) {
            comma(items).append("{\"id\":").append(row[1]).append(",\"name\":").append(str(row[2])).append('}');
        }
        return "{\"status\":\"0\",\"item\":[" + items + "]}";
    }

    /** The first pageSize news of the channel; the local channel (206) also needs lng/lat. */
    private static String newsList(HttpExchange ex, Map<String, String> q) throws IOException {
        String channel = q.get("channelId");
        if (channel == null || ("206".equals(channel) && (q.get("lng") == null || q.get("lat") == null))) {
            return "{\"status\":\"1\",\"item\":[]}";
        }
        int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 10;
        StringBuilder items = new StringBuilder();
        int n = 0;
        for (String[] row : rows("news.txt", "news")) {
            if (row[1].equals(channel) && n++ < size) {
                comma(items).append("{\"newsId\":").append(str(row[2])).append(",\"title\":").append(str(row[3]))
                        .append(",\"abstracts\":").append(str(row[4])).append(",\"pubDate\":").append(str(row[5]))
                        .append(",\"source\":").append(str(row[6])).append(",\"author\":").append(str(row[7]))
                        .append(",\"newsType\":\"0\",\"smallpicurl\":")
                        .append(str(row[8].contains("[IMG_1]") ? base(ex) + "/opentsp/cms/api/news/image?id=" + row[2] + "_1" : ""))
                        .append('}');
            }
        }
        return "{\"status\":\"0\",\"item\":[" + items + "]}";
    }

    /** The article with its pictures, one per [IMG_n] marker of its content. */
    private static String newsContent(HttpExchange ex, Map<String, String> q) throws IOException {
        for (String[] row : rows("news.txt", "news")) {
            if (row[2].equals(q.get("newsId"))) {
                StringBuilder pics = new StringBuilder();
                int count = 0;
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[IMG_(\\d+)\\]").matcher(row[8]);
                while (m.find()) {
                    count++;
                    comma(pics).append("{\"title\":").append(str(row[3] + " " + m.group(1))).append(",\"url\":")
                            .append(str(base(ex) + "/opentsp/cms/api/news/image?id=" + row[2] + "_" + m.group(1))).append('}');
                }
                return "{\"status\":\"0\",\"item\":[{\"newsId\":" + str(row[2]) + ",\"title\":" + str(row[3])
                        + ",\"pubDate\":" + str(row[5]) + ",\"source\":" + str(row[6]) + ",\"author\":" + str(row[7])
                        + ",\"newsType\":\"0\",\"content\":" + str(row[8]) + ",\"picCount\":" + count
                        + ",\"pictures\":[" + pics + "]}]}";
            }
        }
        return "{\"status\":\"1\",\"item\":[]}";
    }

    // ---- weather ----

    /** The data row of the city nearest to lng/lat. */
    private static String[] nearestCity(Map<String, String> q) throws IOException {
        double lng = Double.parseDouble(q.get("lng"));
        double lat = Double.parseDouble(q.get("lat"));
        String[] best = null;
        double bestD = Double.MAX_VALUE;
        for (String[] row : rows("weather.txt", "city")) {
            double d = Math.pow(Double.parseDouble(row[3]) - lng, 2) + Math.pow(Double.parseDouble(row[4]) - lat, 2);
            if (d < bestD) {
                bestD = d;
                best = row;
            }
        }
        return best;
    }

    /** WeatherBean: current weather, air, indices, one past day and forecasttype days ahead. */
    private static String forecast(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] c = nearestCity(q);
        int temp = Integer.parseInt(c[5]);
        int code = Integer.parseInt(c[6]);
        int days = q.containsKey("forecasttype") ? Integer.parseInt(q.get("forecasttype")) : 7;
        int his = q.containsKey("hisday") ? Integer.parseInt(q.get("hisday")) : 1;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Calendar day = Calendar.getInstance();
        String now = fmt.format(day.getTime());
        int seed = day.get(Calendar.DAY_OF_YEAR);
        StringBuilder fc = new StringBuilder();
        StringBuilder hf = new StringBuilder();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -his);
        for (int i = -his; i < days; i++) {
            int k = seed + i;
            int hi = temp + 3 + (k % 5);
            int lo = temp - 4 + (k % 3);
            StringBuilder b = i < 0 ? comma(hf) : comma(fc);
            // In this stub every forecast day is derived from the city's fixed row and the day of
            // the year, so it does not change with real weather, unlike a live forecast service.
            b.append("{\"time\":").append(str(fmt.format(day.getTime()))).append(",\"dayWeather\":").append((code + k % 3) % 4)
                    .append(",\"nightWeather\":").append((code + k % 2) % 4).append(",\"dayTemperature\":").append(hi)
                    .append(",\"nightTemperature\":").append(lo).append(",\"nightWindDirection\":").append(c[7])
                    .append(",\"nightWindPower\":").append(c[8]).append('}');
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        StringBuilder idx = new StringBuilder();
        int[] types = {19, 9, 33, 3, 31, 32};
        String[] levels = {"适宜", "较适宜", "较冷", "中等", "较易发", "良"};
        for (int i = 0; i < types.length; i++) {
            comma(idx).append("{\"type\":").append(types[i]).append(",\"level\":").append(str(levels[(i + temp) % levels.length]))
                    .append(",\"desc\":").append(str(c[1] + "今日" + levels[(i + temp) % levels.length])).append('}');
        }
        return "{\"data\":[{\"serverDate\":" + str(now) + ",\"location\":{\"cityname\":" + str(c[1]) + ",\"adminname\":"
                + str(c[2]) + "},\"currentWeather\":{\"weather\":" + code + ",\"temperature\":" + str(c[5])
                + ",\"windDirection\":" + c[7] + ",\"windPower\":" + c[8] + ",\"visibility\":" + str(c[9])
                + "},\"weatherAir\":{\"aqi\":" + c[10] + ",\"desc\":" + str(c[11]) + "},\"forecast\":[" + fc
                + "],\"hisforecast\":[" + hf + "],\"index\":{\"indices\":[" + idx + "]}}]}";
    }

    private static String alarms(HttpExchange ex, Map<String, String> q) throws IOException {
        String city = nearestCity(q)[1];
        StringBuilder data = new StringBuilder();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
        for (String[] row : rows("weather.txt", "alarm")) {
            if (row[1].equals(city)) {
                comma(data).append("{\"alarmContent\":").append(str(row[4])).append(",\"alarmType\":").append(str(row[2]))
                        .append(",\"alarmLevel\":").append(str(row[3])).append(",\"cityName\":").append(str(city))
                        .append(",\"publicTime\":").append(str(time)).append(",\"time\":").append(str(time)).append('}');
            }
        }
        return "{\"code\":\"200\",\"detail\":\"ok\",\"data\":[" + data + "]}";
    }

    /** Plain text split on '|': field 9 is today's limited tail numbers of the city ct. */
    private static String carLimit(HttpExchange ex, Map<String, String> q) throws IOException {
        String city = q.get("ct");
        if (city == null || city.isEmpty()) {
            return null;
        }
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String limit = "不限";
        for (String[] row : rows("limit.txt", null)) {
            if (city.startsWith(row[0]) && dow >= Calendar.MONDAY && dow <= Calendar.FRIDAY) {
                limit = row[dow - Calendar.MONDAY + 1];
            }
        }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        // In this stub only the first field and the limit field carry data, with the fields
        // between them left empty, and the limit comes from the weekday column of limit.txt.
        return "0|" + city + "|" + date + "|" + dow + "|tp=" + q.get("tp") + "|||||" + limit;
    }

    // ---- login and campaign ----

    /** Accepts the token issued to the user (tk-<id> or one this method issued), gives a new one. */
    private static String refreshToken(HttpExchange ex, Map<String, String> q) throws IOException {
        String uid = ex.getRequestHeaders().getFirst("Power-User-Id");
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        for (String[] row : rows("users.txt", null)) {
            if (row[0].equals(uid) && token != null && token.startsWith("tk-" + uid)) {
                String fresh = "tk-" + uid + "-" + Long.toHexString(System.currentTimeMillis());
                return "{\"code\":200,\"data\":{\"token\":" + str(fresh) + ",\"nickname\":" + str(row[1]) + "}}";
            }
        }
        return "{\"code\":401,\"message\":\"token expired\"}";
    }

    private static void avatar(HttpExchange ex) throws IOException {
        String token = query(ex.getRequestURI().getRawQuery()).get("token");
        if (token == null || !token.startsWith("tk-")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        image(ex, token);
    }

    private static String campaignConfig(HttpExchange ex, Map<String, String> q) throws IOException {
        boolean phone = false;
        boolean car = false;
        for (String[] row : rows("campaigns.txt", null)) {
            phone |= "1".equals(row[0]);
            car |= "2".equals(row[0]);
        }
        return "{\"code\":200,\"data\":{\"iconImg\":" + str(base(ex) + "/welink/activity/image?id=icon")
                + ",\"relatedActivity\":" + car + ",\"notRelatedActivity\":" + phone + "}}";
    }

    private static String campaignList(HttpExchange ex, Map<String, String> q) throws IOException {
        StringBuilder data = new StringBuilder();
        for (String[] row : rows("campaigns.txt", null)) {
            if (row[0].equals(q.get("relation"))) {
                comma(data).append("{\"activityImg\":").append(str(base(ex) + "/welink/activity/image?id=" + row[2]))
                        .append(",\"activityUrl\":").append(str(base(ex) + "/welink/activity/page?id=" + row[2])).append('}');
            }
        }
        return "{\"code\":200,\"data\":[" + data + "]}";
    }

    /** The campaign's page (the app adds its uid to the query): its title and picture. */
    private static void campaignPage(HttpExchange ex) throws IOException {
        String id = query(ex.getRequestURI().getRawQuery()).get("id");
        for (String[] row : rows("campaigns.txt", null)) {
            if (row[2].equals(id)) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + row[1]
                        + "</title></head><body><h1>" + row[1] + "</h1><img src=\"/welink/activity/image?id=" + id
                        + "\"></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", new byte[0]);
    }

    // ---- helpers ----

    /** /...image?id=: a small PNG whose colour is derived from the id. */
    private static void image(HttpExchange ex) throws IOException {
        image(ex, query(ex.getRequestURI().getRawQuery()).get("id"));
    }

    private static void image(HttpExchange ex, String id) throws IOException {
        if (id == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // In this stub every picture is a plain 160x90 square, coloured from the low 24 bits of
        // the id's hash code, unlike a live service, which returns the real article or campaign
        // image.
        send(ex, 200, "image/png", png(160, 90, new Color(id.hashCode() & 0xffffff)));
    }

    private static List<String[]> rows(String file, String kind) throws IOException {
        File dir = new File(System.getProperty("localserver.data", "stubs/localserver"), "pages");
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, file).toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] row = line.split("\\|", -1);
            if (kind == null || kind.equals(row[0])) {
                out.add(row);
            }
        }
        return out;
    }

    private static StringBuilder comma(StringBuilder b) {
        return b.length() > 0 ? b.append(',') : b;
    }
}
