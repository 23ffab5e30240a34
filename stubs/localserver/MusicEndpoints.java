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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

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

    private interface Reply {
        void handle(HttpExchange exchange, Map<String, String> query) throws IOException;
    }

    private MusicEndpoints() {
    }

    static void register(HttpServer server) {
        load();
        server.createContext(API + "getCategoriesList", handler(MusicEndpoints::categories));
        server.createContext(API + "getAlbumsHot", handler(MusicEndpoints::albums));
        server.createContext(API + "getAlbumsBrowse", handler(MusicEndpoints::tracks));
        server.createContext(API + "searchTracks", handler(MusicEndpoints::searchTracks));
        server.createContext(AUDIO, handler(MusicEndpoints::audio));
        server.createContext(PICTURE, handler(MusicEndpoints::picture));
    }

    private static com.sun.net.httpserver.HttpHandler handler(Reply reply) {
        return exchange -> {
            try {
                reply.handle(exchange, query(exchange.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
    }

    private static void categories(HttpExchange exchange, Map<String, String> q) throws IOException {
        StringBuilder content = new StringBuilder();
        for (Category c : sCategories) {
            append(content, "{\"id\":" + c.id + ",\"categoryName\":" + json(c.name) + "}");
        }
        list(exchange, content, sCategories.size());
    }

    private static void albums(HttpExchange exchange, Map<String, String> q) throws IOException {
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
            append(content, "{\"id\":" + a.id + ",\"albumTitle\":" + json(a.title) + ",\"includeTrackCount\":"
                    + a.tracks + ",\"coverUrlMiddle\":" + json(base(exchange) + PICTURE + a.id + ".png") + "}");
        }
        list(exchange, content, found.size());
    }

    private static void tracks(HttpExchange exchange, Map<String, String> q) throws IOException {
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
        list(exchange, content, total);
    }

    private static void searchTracks(HttpExchange exchange, Map<String, String> q) throws IOException {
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
                    + ",\"albumTitle\":" + json(a.title) + "}"));
        }
        list(exchange, content, albums.size());
    }

    /** Track i (from 0) of an album, with more fields at its end. */
    private static String track(String base, Album album, int i, String more) {
        int id = album.id * 1000 + i + 1;
        return "{\"id\":" + id + ",\"trackTitle\":" + json(album.title + " 第" + (i + 1) + "集")
                + ",\"duration\":" + album.seconds
                + ",\"playUrl64\":" + json(base + AUDIO + id + "_64.wav")
                + ",\"playUrl32\":" + json(base + AUDIO + id + "_32.wav")
                + ",\"coverUrlMiddle\":" + json(base + PICTURE + album.id + ".png")
                + ",\"announcer\":{\"nickname\":" + json(album.announcer)
                + ",\"avatarUrl\":" + json(base + PICTURE + album.category + ".png") + "}" + more + "}";
    }

    /** /radio/audio/<id>_<kbps>.wav: 16-bit mono tone, as long as the track. */
    private static void audio(HttpExchange exchange, Map<String, String> q) throws IOException {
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
        double hz = 200 + (id % 1000) * 40;
        byte[] pcm = new byte[rate * album.seconds * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 6000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(wav, 36 + pcm.length, 4);
        wav.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(wav, 16, 4);
        le(wav, 1, 2);
        le(wav, 1, 2);
        le(wav, rate, 4);
        le(wav, rate * 2, 4);
        le(wav, 2, 2);
        le(wav, 16, 2);
        wav.write("data".getBytes(StandardCharsets.US_ASCII));
        le(wav, pcm.length, 4);
        wav.write(pcm);
        send(exchange, 200, "audio/wav", wav.toByteArray());
    }

    /** /radio/picture/<id>.png: a square in a colour computed from the id. */
    private static void picture(HttpExchange exchange, Map<String, String> q) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PICTURE.length());
        if (!name.matches("\\d+\\.png")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        int id = Integer.parseInt(name.substring(0, name.indexOf('.')));
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id * 37 % 360) / 360f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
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

    private static void list(HttpExchange exchange, StringBuilder content, int total) throws IOException {
        String body = "{\"result\":{\"content\":[" + content + "],\"totalCount\":" + total + "}}";
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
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

    private static String json(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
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
