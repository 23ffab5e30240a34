// Stand-in for the car's head unit (HU) of the WeLink link: a TCP client of the phone app (see the class comment).
package headunit;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the car's head unit (HU) of the WeLink phone-to-car link (a device that is not
 * rebuilt). Plain JDK: it connects to the phone app over TCP, speaks the link's framing
 * ('W' 'L' type extLen len[4, big-endian] payload) on the app's channels and prints every frame it
 * receives.
 *
 * Channels (ports of the app's ServerConfig): 6805 text/JSON, 6802 image (H.264 out, touch and
 * keys in), 6821 data (mic audio in), 6831 car data, 6833 PCM (phone voice out, stop-voice in).
 *
 *   java -cp target/classes headunit.HeadUnit [--host H] [--width W] [--height H]
 *        [--codec-mode N] [--config SEC] [--module NAME] [--seconds N] [command ...]
 *
 * Commands come from the arguments (one an argument) or, when none are given, from stdin (one a
 * line); see {@link #command(String)}. Usable in-process: new HeadUnit(host).start(), command(..),
 * find(..)/await(..), close().
 */
public class HeadUnit {
    public static final int TEXT = 6805, IMAGE = 6802, DATA = 6821, CAR = 6831, PCM = 6833;
    private static final String APP_MODULE = "WeLink";
    private static final List<String> LINK_METHODS = Arrays.asList("onHuReady", "requestWeLink", "onHuSourceChange",
            "reqHeartbeat");

    /** One frame the HU received. */
    public static final class Frame {
        public final int port, type;
        public final byte[] data;

        Frame(int port, int type, byte[] data) {
            this.port = port;
            this.type = type;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            if (type == 9 || type == 8 || type == 255) {
                return port + " type " + type + " " + text();
            }
            String what = "";
            if (type == 6) {
                int nal = nalType(data);
                what = nal < 0 ? " (video frame)" : " (H.264 NAL " + nal + ")";
            } else if (type == 17 && data.length >= 13 && data[0] == 'P') {
                what = " (PCM source " + data[1] + " rate " + readInt(data, 5) + " length " + readInt(data, 9) + ")";
            } else if (type == 17 && data.length >= 6 && data[0] == 'I') {
                what = " (ID3 " + new String(data, 6, Math.min(readInt(data, 2), data.length - 6), StandardCharsets.UTF_8) + ")";
            } else if (type == 20 && data.length >= 5) {
                what = " (source " + (data[0] & 0xff) + " command " + readInt(data, 1) + ")";
            }
            return port + " type " + type + what + " " + data.length + " bytes";
        }
    }

    private String mHost;
    private int mWidth = 800, mHeight = 480, mCodecMode = 2, mConfigSeconds = 10;
    private String mModule = "";
    private PrintStream mOut = System.out;
    private final Map<Integer, Link> mLinks = new ConcurrentHashMap<>();
    private final List<Frame> mReceived = new ArrayList<>();
    private volatile boolean mHeartbeat = true;
    private volatile boolean mClosed;
    private Thread mHeartbeatThread;

    public HeadUnit(String host) {
        mHost = host;
    }

    /** Seconds of the "config" the HU sends: the app reconnects after this long without heartbeat. */
    public HeadUnit setConfigSeconds(int seconds) {
        mConfigSeconds = seconds;
        return this;
    }

    /** Connects the text channel, runs the handshake, then the other channels and the heartbeat. */
    public void start() throws IOException, InterruptedException {
        connect(TEXT, 10000);
        link();
        connect(DATA, 5000);
        connect(CAR, 5000);
        connect(PCM, 5000);
        mHeartbeatThread = new Thread(this::heartbeatLoop, "HuHeartbeat");
        mHeartbeatThread.setDaemon(true);
        mHeartbeatThread.start();
    }

    /** onHuReady and requestWeLink; once authorised the image channel opens and gets "config". */
    public void link() throws IOException, InterruptedException {
        sendJson("onHuReady", "{\"width\":" + mWidth + ",\"height\":" + mHeight
                + ",\"codecMode\":" + mCodecMode + "}");
        sendJson("requestWeLink", "{\"vers\":{\"muVersion\":\"1.0\",\"huVersion\":\"hu-standin-1\"},"
                + "\"guid\":\"HU-0001\",\"isSupportRecord\":true,\"isHuSupportCall\":true,"
                + "\"recordDefault\":0,\"linkMethod\":2}");
        Link image = mLinks.remove(IMAGE);
        if (image != null) {
            image.close();
        }
        connect(IMAGE, 10000);
        send(IMAGE, 8, "config " + mConfigSeconds);
    }

    private void connect(int port, long timeoutMs) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            try {
                Link link = new Link(port, new Socket(mHost, port));
                mLinks.put(port, link);
                mOut.println("HU: connected " + mHost + ":" + port);
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private void heartbeatLoop() {
        long period = Math.max(1000, mConfigSeconds * 1000L / 3);
        while (!mClosed) {
            try {
                Thread.sleep(period);
                if (mHeartbeat && !mClosed) {
                    sendJson("reqHeartbeat", "{\"heartbeatType\":1}");
                }
            } catch (Exception e) {
                if (!mClosed) {
                    mOut.println("HU: heartbeat failed " + e);
                }
            }
        }
    }

    /**
     * Runs one command:
     * link | json METHOD {extData} | send RAW_JSON | source 0|1 | heartbeat on|off |
     * touch X Y down|move|up | tap X Y | motion TEXT (type 8 "motionevent"+TEXT) | key CODE |
     * mic BYTES | stopvoice SOURCE [COMMAND] | car SOURCE COMMAND | sleep MS
     * (play reports: sourceId 0 navi, 1 music, 2..6 voice; command 40010 started, 40020 ended)
     */
    public void command(String line) throws IOException, InterruptedException {
        String[] w = line.trim().split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] a = rest.split("\\s+");
        switch (w[0]) {
            case "":
                break;
            case "link":
                link();
                break;
            case "json":
                sendJson(a[0], a.length > 1 ? rest.substring(rest.indexOf(' ') + 1) : "{}");
                break;
            case "send":
                send(TEXT, 9, rest);
                break;
            case "source":
                sendJson("onHuSourceChange", "{\"status\":\"" + a[0] + "\"}");
                break;
            case "heartbeat":
                mHeartbeat = "on".equals(a[0]);
                break;
            case "touch":
                send(IMAGE, 8, "motionevent3 " + a[0] + " " + a[1] + " 0 " + a[2]);
                send(IMAGE, 8, "motionevent3 comm");
                break;
            case "tap":
                command("touch " + a[0] + " " + a[1] + " down");
                command("touch " + a[0] + " " + a[1] + " up");
                break;
            case "motion":
                send(IMAGE, 8, "motionevent" + rest);
                break;
            case "key":
                send(IMAGE, 8, "keyevent " + a[0]);
                break;
            case "mic":
                send(DATA, 13, tone(Integer.parseInt(a[0])));
                break;
            case "stopvoice":
                send(PCM, 18, playReport(Integer.parseInt(a[0]), a.length > 1 ? Integer.parseInt(a[1]) : 40020));
                break;
            case "car":
                send(CAR, 20, playReport(Integer.parseInt(a[0]), Integer.parseInt(a[1])));
                break;
            case "sleep":
                Thread.sleep(Long.parseLong(a[0]));
                break;
            default:
                mOut.println("HU: unknown command " + line);
        }
    }

    /**
     * The link's own methods go under the link's module name (--module); the others are commands
     * for the app and go under the app's module name, as the app's own JSON to the car does.
     */
    public void sendJson(String method, String extData) throws IOException {
        String module = LINK_METHODS.contains(method) ? mModule : APP_MODULE;
        send(TEXT, 9, "{\"moduleName\":\"" + module + "\",\"version\":0,\"platform\":\"car\","
                + "\"command\":{\"method\":\"" + method + "\",\"extData\":" + extData + "}}");
    }

    public void send(int port, int type, String text) throws IOException {
        send(port, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int port, int type, byte[] payload) throws IOException {
        Link link = mLinks.get(port);
        if (link == null) {
            throw new IOException("channel " + port + " not connected");
        }
        link.write(type, payload);
    }

    /** Writes bytes as they are (a frame built by the caller, or part of one). */
    public void sendRaw(int port, byte[] bytes) throws IOException {
        Link link = mLinks.get(port);
        if (link == null) {
            throw new IOException("channel " + port + " not connected");
        }
        synchronized (link) {
            link.out.write(bytes);
            link.out.flush();
        }
    }

    /** The car's play report: sourceId(1), commandId(4, big-endian). */
    static byte[] playReport(int source, int command) {
        return new byte[]{(byte) source, (byte) (command >> 24), (byte) (command >> 16), (byte) (command >> 8),
                (byte) command};
    }

    static int readInt(byte[] d, int off) {
        return ((d[off] & 0xff) << 24) | ((d[off + 1] & 0xff) << 16) | ((d[off + 2] & 0xff) << 8) | (d[off + 3] & 0xff);
    }

    /** 16-bit little-endian mono PCM of a 440 Hz tone at 16 kHz, n bytes. */
    static byte[] tone(int n) {
        byte[] pcm = new byte[n & ~1];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /** Type of the first NAL unit after an Annex-B start code, or -1. */
    public static int nalType(byte[] d) {
        for (int i = 0; i + 3 < d.length; i++) {
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                return d[i + 3] & 0x1f;
            }
        }
        return -1;
    }

    /** The first received frame on port of type whose text contains part (any when null). */
    public Frame find(int port, int type, String part) {
        synchronized (mReceived) {
            for (Frame f : mReceived) {
                if (f.port == port && f.type == type && (part == null || f.text().contains(part))) {
                    return f;
                }
            }
        }
        return null;
    }

    public List<Frame> received() {
        synchronized (mReceived) {
            return new ArrayList<>(mReceived);
        }
    }

    public Frame await(int port, int type, String part, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Frame f;
        while ((f = find(port, type, part)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return f;
    }

    public void clearReceived() {
        synchronized (mReceived) {
            mReceived.clear();
        }
    }

    public void close() {
        mClosed = true;
        for (Link link : mLinks.values()) {
            link.close();
        }
        mLinks.clear();
        if (mHeartbeatThread != null) {
            mHeartbeatThread.interrupt();
        }
    }

    /** One TCP channel: a reader thread that collects and prints frames, and a framed writer. */
    private final class Link implements Runnable {
        final int port;
        final Socket socket;
        final OutputStream out;

        Link(int port, Socket socket) throws IOException {
            this.port = port;
            this.socket = socket;
            this.out = socket.getOutputStream();
            Thread t = new Thread(this, "HuReader-" + port);
            t.setDaemon(true);
            t.start();
        }

        synchronized void write(int type, byte[] payload) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write('W');
            b.write('L');
            b.write(type);
            b.write(0);
            int n = payload.length;
            b.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
            b.write(payload);
            out.write(b.toByteArray());
            out.flush();
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int w = in.readUnsignedByte(), l = in.readUnsignedByte();
                    if (w != 'W' || l != 'L') {
                        mOut.println("HU: " + port + " out of frame sync");
                        continue;
                    }
                    int type = in.readUnsignedByte();
                    in.skipBytes(in.readUnsignedByte());
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    Frame f = new Frame(port, type, data);
                    synchronized (mReceived) {
                        mReceived.add(f);
                    }
                    mOut.println("HU <- " + f);
                }
            } catch (IOException e) {
                if (!mClosed) {
                    mOut.println("HU: " + port + " closed (" + e.getMessage() + ")");
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        HeadUnit hu = new HeadUnit("127.0.0.1");
        List<String> commands = new ArrayList<>();
        long seconds = -1;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--host":
                    hu.mHost = args[++i];
                    break;
                case "--width":
                    hu.mWidth = Integer.parseInt(args[++i]);
                    break;
                case "--height":
                    hu.mHeight = Integer.parseInt(args[++i]);
                    break;
                case "--codec-mode":
                    hu.mCodecMode = Integer.parseInt(args[++i]);
                    break;
                case "--config":
                    hu.mConfigSeconds = Integer.parseInt(args[++i]);
                    break;
                case "--module":
                    hu.mModule = args[++i];
                    break;
                case "--seconds":
                    seconds = Long.parseLong(args[++i]);
                    break;
                default:
                    commands.add(args[i]);
            }
        }
        hu.start();
        for (String c : commands) {
            hu.command(c);
        }
        if (commands.isEmpty() && seconds < 0) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                try {
                    hu.command(line);
                } catch (Exception e) {
                    System.out.println("HU: " + e);
                }
            }
        } else {
            Thread.sleep(Math.max(seconds, 1) * 1000);
        }
        hu.close();
    }
}
