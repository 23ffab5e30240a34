/*
 * Stand-in for the HTTP servers the app calls (news, weather, car limit, login token, avatar,
 * campaigns, online search, Ximalaya, web WeChat, voice upload, group share, device binding):
 * one small server on this machine, on the JDK's com.sun.net.httpserver. Replies are computed
 * from the request and the data files beside this class. The app reaches it through the
 * launcher.server system property. Plain JDK only, so it runs without Android:
 *
 *   mvn -q compile && java -cp target/classes localserver.LocalServer [port]
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class LocalServer {

    private final HttpServer mServer;

    public LocalServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PagesEndpoints.register(mServer);
        NaviEndpoints.register(mServer);
        MusicEndpoints.register(mServer);
        WeChatEndpoints.register(mServer);
    }

    public LocalServer start() {
        mServer.start();
        return this;
    }

    /** The value for the app's launcher.server property. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        LocalServer server = new LocalServer(port).start();
        System.out.println("LocalServer: " + server.url());
    }

    // ---- helpers of the endpoint groups ----

    /** Makes the JSON body of a reply from the request; null or a RuntimeException is a bad request. */
    interface Reply {
        String make(HttpExchange ex, Map<String, String> q) throws IOException;
    }

    /** A handler answering the reply's JSON, or HTTP 400 for a bad request. */
    static HttpHandler json(Reply reply) {
        return ex -> {
            String body;
            try {
                body = reply.make(ex, query(ex.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                body = null;
            }
            send(ex, body == null ? 400 : 200, "application/json; charset=utf-8",
                    (body == null ? "{\"code\":400,\"statusCode\":400,\"statusInfo\":\"bad request\"}" : body)
                            .getBytes(StandardCharsets.UTF_8));
        };
    }

    /** The parameters of a query string (or form body), decoded; a name without a value maps to "". */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            try {
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(kv[0], value);
            }
        }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The server's address as the request named it, for URLs in replies. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
    }

    /** s as a JSON string literal ("" for null). */
    static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** A WAV (16-bit mono) of a sine tone: rate samples a second, pitch hz, samples long. */
    static byte[] tone(int rate, double hz, int samples, int amplitude) {
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(wav, 36 + samples * 2, 4);
        wav.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(wav, 16, 4);
        le(wav, 1, 2);
        le(wav, 1, 2);
        le(wav, rate, 4);
        le(wav, rate * 2, 4);
        le(wav, 2, 2);
        le(wav, 16, 2);
        wav.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(wav, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            le(wav, (int) (amplitude * Math.sin(2 * Math.PI * hz * i / rate)), 2);
        }
        return wav.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }

    /** A PNG of width x height in one colour. */
    static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
