/*
 * Part of the local server stand-in (see LocalServer): the Ximalaya open API the music pages call
 * (QPlayUtil.XIMA_*), under /radio/p1/, with the audio and pictures its replies point to. It
 * answers from the catalogue music/xima.txt beside this class (on the class path):
 *   getCategoriesList                      the categories
 *   getAlbumsHot?categoryid=[&page=&pageSize=]     the albums of a category
 *   getAlbumsBrowse?albumid=[&page=&pageSize=]     one page (from 1, 30 a page by default) of an
 *       album's tracks: id, trackTitle, duration (s), playUrl64/playUrl32, coverUrlMiddle,
 *       announcer{nickname, avatarUrl}
 *   searchTracks?keyword=[&page=&pageSize=]       a page of the tracks whose title, category or
 *       announcer holds the keyword (an empty one holds everything), each also with
 *       subordinatedAlbum{id, albumTitle}
 *   /radio/audio/<track id>_<64|32>.wav    the track: a WAV tone of its length, 8000 Hz for 64
 *       kbit/s, 4000 Hz for 32, its pitch from the track id
 *   /radio/picture/<id>.png                a 96x96 picture in a colour of its own
 * Every list reply is {"result":{"content":[...],"totalCount":N}}; a missing parameter or an
 * unknown file gets HTTP 400/404. URLs in replies use the Host the request came to.
 */
package localserver;

import static localserver.LocalServer.base;
import static localserver.LocalServer.json;
import static localserver.LocalServer.png;
import static localserver.LocalServer.send;
import static localserver.LocalServer.str;
import static localserver.LocalServer.tone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


final class MusicEndpoints {

    static final String API = "/radio/p1/";
    static final String AUDIO = "/radio/audio/";
    static final String PICTURE = "/radio/picture/";

    private static final class Category {
        int id;
        String name;
    }

    private static final class Album {
        int id;
        int category;
        String title;
        int tracks;
        int seconds;
        String announcer;
    }

    private static final List<Category> sCategories = new ArrayList<>();
    private static final List<Album> sAlbums = new ArrayList<>();

    private MusicEndpoints() {
    }

    static void register(HttpServer server) {
        load();
        server.createContext(API + "getCategoriesList", json(MusicEndpoints::categories));
        server.createContext(API + "getAlbumsHot", json(MusicEndpoints::albums));
        server.createContext(API + "getAlbumsBrowse", json(MusicEndpoints::tracks));
        server.createContext(API + "searchTracks", json(MusicEndpoints::searchTracks));
        server.createContext(AUDIO, MusicEndpoints::audio);
        server.createContext(PICTURE, MusicEndpoints::picture);
    }

    private static String categories(HttpExchange exchange, Map<String, String> q) {
        StringBuilder content = new StringBuilder();
        for (Category c : sCategories) {
            append(content, "{\"id\":" + c.id + ",\"categoryName\":" + str(c.name) + "}");
        }
        return list(content, sCategories.size());
    }

    private static String albums(HttpExchange exchange, Map<String, String> q) {
        int category = number(q, "categoryid");
        List<Album> found = new ArrayList<>();
        for (Album a : sAlbums) {
            if (a.category == category) {
                found.add(a);
            }
        }
        StringBuilder content = new StringBuilder();
        for (int i : page(q, found.size())) {
            Album a = found.get(i);
            append(content, "{\"id\":" + a.id + ",\"albumTitle\":" + str(a.title) + ",\"includeTrackCount\":"
                    + a.tracks + ",\"coverUrlMiddle\":" + str(base(exchange) + PICTURE + a.id + ".png") + "}");
        }
        return list(content, found.size());
    }

    private static String tracks(HttpExchange exchange, Map<String, String> q) {
        int albumId = number(q, "albumid");
        Album album = null;
        for (Album a : sAlbums) {
            if (a.id == albumId) {
                album = a;
            }
        }
        int total = album == null ? 0 : album.tracks;
        StringBuilder content = new StringBuilder();
        for (int i : page(q, total)) {
            append(content, track(base(exchange), album, i, ""));
        }
        return list(content, total);
    }

    private static String searchTracks(HttpExchange exchange, Map<String, String> q) {
        String keyword = q.getOrDefault("keyword", "").trim();
        List<Album> albums = new ArrayList<>();
        List<Integer> numbers = new ArrayList<>();
        for (Album a : sAlbums) {
            String category = "";
            for (Category c : sCategories) {
                if (c.id == a.category) {
                    category = c.name;
                }
            }
            for (int i = 0; i < a.tracks; i++) {
                if ((a.title + " 第" + (i + 1) + "集").contains(keyword) || category.contains(keyword)
                        || a.announcer.contains(keyword)) {
                    albums.add(a);
                    numbers.add(i);
                }
            }
        }
        StringBuilder content = new StringBuilder();
        for (int i : page(q, albums.size())) {
            Album a = albums.get(i);
            append(content, track(base(exchange), a, numbers.get(i), ",\"subordinatedAlbum\":{\"id\":" + a.id
                    + ",\"albumTitle\":" + str(a.title) + "}"));
        }
        return list(content, albums.size());
    }

    /** Track i (from 0) of an album, with more fields at its end. */
    private static String track(String base, Album album, int i, String more) {
        int id = album.id * 1000 + i + 1;
        return "{\"id\":" + id + ",\"trackTitle\":" + str(album.title + " 第" + (i + 1) + "集")
                + ",\"duration\":" + album.seconds
                + ",\"playUrl64\":" + str(base + AUDIO + id + "_64.wav")
                + ",\"playUrl32\":" + str(base + AUDIO + id + "_32.wav")
                + ",\"coverUrlMiddle\":" + str(base + PICTURE + album.id + ".png")
                + ",\"announcer\":{\"nickname\":" + str(album.announcer)
                + ",\"avatarUrl\":" + str(base + PICTURE + album.category + ".png") + "}" + more + "}";
    }

    /** /radio/audio/<id>_<kbps>.wav: 16-bit mono tone, as long as the track. */
    private static void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(AUDIO.length());
        Album album = null;
        int id = 0;
        int kbps = 0;
        if (name.matches("\\d+_(64|32)\\.wav")) {
            id = Integer.parseInt(name.substring(0, name.indexOf('_')));
            kbps = Integer.parseInt(name.substring(name.indexOf('_') + 1, name.indexOf('.')));
            for (Album a : sAlbums) {
                if (a.id == id / 1000 && id % 1000 >= 1 && id % 1000 <= a.tracks) {
                    album = a;
                }
            }
        }
        if (album == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int rate = kbps * 125;
        // In this stub the track is a generated tone whose length is the album's duration in
        // seconds, unlike the real audio service, which streams the recorded track.
        send(exchange, 200, "audio/wav", tone(rate, 200 + (id % 1000) * 40, rate * album.seconds, 6000));
    }

    /** /radio/picture/<id>.png: a square in a colour computed from the id. */
    private static void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PICTURE.length());
        if (!name.matches("\\d+\\.png")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int id = Integer.parseInt(name.substring(0, name.indexOf('.')));
        // In this stub every picture is a plain 96x96 square of one colour, with the hue from (id
        // * 37) mod 360 (id 10 gives hue 10), unlike the real service, which returns the actual
        // cover or avatar image.
        send(exchange, 200, "image/png", png(96, 96, new Color(Color.HSBtoRGB((id * 37 % 360) / 360f, 0.6f, 0.8f))));
    }

    /** Indexes of the requested page: page from 1, pageSize 30 unless given. */
    private static List<Integer> page(Map<String, String> q, int total) {
        int page = q.containsKey("page") ? Math.max(1, number(q, "page")) : 1;
        int size = q.containsKey("pageSize") ? Math.max(1, number(q, "pageSize")) : 30;
        List<Integer> indexes = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            indexes.add(i);
        }
        return indexes;
    }

    private static String list(StringBuilder content, int total) {
        return "{\"result\":{\"content\":[" + content + "],\"totalCount\":" + total + "}}";
    }

    private static void append(StringBuilder content, String item) {
        if (content.length() > 0) {
            content.append(',');
        }
        content.append(item);
    }

    private static int number(Map<String, String> q, String key) {
        String value = q.get(key);
        if (value == null || !value.trim().matches("-?\\d+")) {
            throw new IllegalArgumentException("parameter " + key + " missing or not a number");
        }
        return Integer.parseInt(value.trim());
    }

    private static void load() {
        sCategories.clear();
        sAlbums.clear();
        try (InputStream in = MusicEndpoints.class.getResourceAsStream("music/xima.txt")) {
            if (in == null) {
                System.err.println("MusicEndpoints: music/xima.txt not on the class path");
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (f[0].equals("category") && f.length >= 3) {
                    Category c = new Category();
                    c.id = Integer.parseInt(f[1]);
                    c.name = f[2];
                    sCategories.add(c);
                } else if (f[0].equals("album") && f.length >= 7) {
                    Album a = new Album();
                    a.id = Integer.parseInt(f[1]);
                    a.category = Integer.parseInt(f[2]);
                    a.title = f[3];
                    a.tracks = Integer.parseInt(f[4]);
                    a.seconds = Integer.parseInt(f[5]);
                    a.announcer = f[6];
                    sAlbums.add(a);
                }
            }
        } catch (IOException e) {
            System.err.println("MusicEndpoints: reading music/xima.txt: " + e);
        }
    }
}
