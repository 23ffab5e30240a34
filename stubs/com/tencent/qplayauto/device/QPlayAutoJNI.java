// Stand-in for Tencent's QPlayAuto SDK (QPlayAutoJNI wraps the native library that talks to the
// QQ Music phone app). This plays the part of the QQ Music app: it answers the requests from a
// small catalogue (qqmusic.txt beside this file, read from the class path), posts the handler
// messages the SDK posts, and streams each song as PCM (a generated tone) into PcmQueue.
package com.tencent.qplayauto.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.os.Handler;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class QPlayAutoJNI {
    private static final String TAG = "QPlayAutoJNI";

    // handler "what" codes of the SDK
    public static final int MSG_COMMAND = 1;      // arg1 command type, arg2 request id, obj data
    public static final int MSG_DATA = 2;         // arg1 2 album picture, 3 lyric (arg2 1 = LRC)
    public static final int MSG_CONNECT = 4;      // arg1 0 connected, 1 disconnected, 2 refused
    public static final int MSG_MEDIA_INFO = 5;   // to the music info handler, obj ResponseMediaInfos

    public static final int CMD_DEVICE_INFO = 1;
    public static final int CMD_PLAY_LIST = 2;
    public static final int CMD_SEARCH = 14;
    public static final int CMD_MOBILE_INFO = 21;
    public static final int CMD_ERROR = 22;

    private static final int SAMPLE_RATE = 44100;
    private static final int PACKET_BYTES = 16384;
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 4;
    // packets the phone sends ahead of real time
    private static final int PREBUFFER_PACKETS = 8;

    /** PCM packets of the current song; a zero-length packet ends it. */
    public static ConcurrentLinkedQueue<byte[]> PcmQueue = new ConcurrentLinkedQueue<>();
    /** Next packet index to request; -1 when no song streams. */
    public static int PCMPackageIndex = -1;

    private static Handler sHandler;
    private static Handler sMusicInfoHandler;
    private static boolean sConnected;
    private static int sRequestId;
    private static Map<String, Song> sSongs;
    private static Map<String, List<String>> sLists;
    /** Lists only a logged-in account has ("login" lines of the catalogue). */
    private static List<String> sLoginLists;
    private static boolean sLoggedIn;

    private static String sStreamSong;
    private static long sStreamStart;
    private static final ScheduledExecutorService PHONE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "qqmusic-phone");
        t.setDaemon(true);
        return t;
    });

    static final class Song {
        String id;
        String name;
        String artist;
        String album;
        int seconds;
        String lyric = "";
    }

    public static void SetHandler(Handler handler) {
        sHandler = handler;
    }

    public static void setMusicInfoHandler(Handler handler) {
        sMusicInfoHandler = handler;
    }

    /** Connects to the QQ Music app; the app then asks for the head unit's description. */
    public static synchronized int Start(int deviceType, int connectType, String uuid, String brand, String extra) {
        loadCatalogue();
        sConnected = true;
        post(MSG_CONNECT, 0, 0, null);
        post(MSG_COMMAND, CMD_DEVICE_INFO, ++sRequestId, null);
        return 0;
    }

    public static synchronized void Stop() {
        if (sConnected) {
            sConnected = false;
            stopStream();
            post(MSG_CONNECT, 1, 0, null);
        }
    }

    public static void ResponseDeviceInfos(int requestId, QPlayAutoDeviceInfos infos) {
        Log.d(TAG, "head unit " + infos.Brand + " " + infos.Models + " PCM buffer " + infos.PCMBufSize);
    }

    public static void RequestMobileDeviceInfos() {
        if (!sConnected) {
            return;
        }
        QPlayAutoDeviceInfos phone = new QPlayAutoDeviceInfos();
        phone.Brand = "QQMusic";
        phone.OS = "Android";
        phone.Ver = "1.3";
        post(MSG_COMMAND, CMD_MOBILE_INFO, ++sRequestId, phone);
    }

    public static void RequestPlayList(String parentId, int pageIndex, int pageSize) {
        if (!sConnected) {
            return;
        }
        String list = parentId == null || parentId.indexOf(':') < 0 ? parentId : parentId.substring(0, parentId.indexOf(':'));
        if (!sLoggedIn && sLoginLists.contains(list)) {
            QPlayAutoArguments.CommandError error = new QPlayAutoArguments.CommandError();
            error.ErrorNo = 110;
            post(MSG_COMMAND, CMD_ERROR, ++sRequestId, error);
            return;
        }
        List<QPlayAutoSongListItem> all = new ArrayList<>();
        for (String id : listOf(parentId)) {
            all.add(item(sSongs.get(id)));
        }
        QPlayAutoArguments.ResponsePlayList page = new QPlayAutoArguments.ResponsePlayList();
        page.ParentID = parentId;
        page.PageIndex = pageIndex;
        int from = Math.min(all.size(), pageIndex * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        page.PlayList = all.subList(from, to).toArray(new QPlayAutoSongListItem[0]);
        page.Count = page.PlayList.length;
        post(MSG_COMMAND, CMD_PLAY_LIST, ++sRequestId, page);
    }

    /** A song matches when each word of the key is in its name, artist or album. */
    public static void RequestSearch(String key, int pageIndex) {
        if (!sConnected) {
            return;
        }
        List<QPlayAutoSongListItem> found = new ArrayList<>();
        String k = key == null ? "" : key.trim().toLowerCase();
        for (Song s : sSongs.values()) {
            String text = (s.name + " " + s.artist + " " + s.album).toLowerCase();
            boolean all = !k.isEmpty();
            for (String word : k.split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(item(s));
            }
        }
        QPlayAutoArguments.ResponseSearch result = new QPlayAutoArguments.ResponseSearch();
        result.PageIndex = pageIndex;
        result.searchList = found.toArray(new QPlayAutoSongListItem[0]);
        post(MSG_COMMAND, CMD_SEARCH, ++sRequestId, result);
    }

    /** Album picture of a song: a small PNG in a colour of its own. */
    public static void RequestAlbumData(String songId, int pictureType) {
        Song s = sSongs == null ? null : sSongs.get(songId);
        if (!sConnected || s == null) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff000000 | (s.id.hashCode() & 0xffffff));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        post(MSG_DATA, 2, 0, out.toByteArray());
    }

    /** Lyric of a song as LRC text (arg2 1). */
    public static void RequestLyricData(String songId, int lyricType, int offset) {
        Song s = sSongs == null ? null : sSongs.get(songId);
        if (!sConnected || s == null || s.lyric.isEmpty()) {
            return;
        }
        post(MSG_DATA, 3, 1, s.lyric.getBytes(StandardCharsets.UTF_8));
    }

    public static void SendInfo(int type, String tag, String info) {
        Log.d(TAG, "info to QQ Music [" + tag + "]: " + info);
    }

    /** PCM format and length of a song, sent to the music info handler. */
    public static void RequestMediaInfo(String songId) {
        Song s = sSongs == null ? null : sSongs.get(songId);
        if (!sConnected || s == null || sMusicInfoHandler == null) {
            return;
        }
        QPlayAutoArguments.ResponseMediaInfos infos = new QPlayAutoArguments.ResponseMediaInfos();
        infos.SongID = songId;
        infos.Frequency = SAMPLE_RATE;
        infos.Channel = AudioFormat.CHANNEL_OUT_STEREO;
        infos.Bit = AudioFormat.ENCODING_PCM_16BIT;
        infos.SongDuration = s.seconds;
        sMusicInfoHandler.obtainMessage(MSG_MEDIA_INFO, infos).sendToTarget();
    }

    /**
     * Asks for one PCM packet. The phone streams in real time: a packet arrives in PcmQueue once
     * its play time (less a small lead) has come; after the last one comes an empty packet.
     */
    public static synchronized void RequestPCMData(String songId, int packageIndex) {
        Song s = sSongs == null ? null : sSongs.get(songId);
        if (!sConnected || s == null) {
            return;
        }
        if (!songId.equals(sStreamSong) || packageIndex == 0) {
            sStreamSong = songId;
            sStreamStart = System.currentTimeMillis();
        }
        long packetMs = PACKET_BYTES * 1000L / BYTES_PER_SECOND;
        long due = sStreamStart + (packageIndex - PREBUFFER_PACKETS) * packetMs;
        long delay = Math.max(0L, due - System.currentTimeMillis());
        final String song = songId;
        PHONE.schedule(() -> deliver(song, packageIndex), delay, TimeUnit.MILLISECONDS);
    }

    /** Under the class's lock, which a player takes to reset PcmQueue and PCMPackageIndex. */
    private static synchronized void deliver(String songId, int packageIndex) {
        Song s = sSongs.get(songId);
        if (!sConnected || !songId.equals(sStreamSong) || PCMPackageIndex != packageIndex) {
            return;
        }
        long total = (long) s.seconds * BYTES_PER_SECOND;
        long from = (long) packageIndex * PACKET_BYTES;
        if (from >= total) {
            PcmQueue.add(new byte[0]);
            PCMPackageIndex = -1;
            return;
        }
        int len = (int) Math.min(PACKET_BYTES, total - from);
        PcmQueue.add(tone(s, from / 4, len));
        PCMPackageIndex = packageIndex + 1;
    }

    /** 16-bit stereo sine, pitch chosen by the song, continuous across packets. */
    private static byte[] tone(Song s, long firstFrame, int len) {
        double hz = 220.0 + (Math.abs(s.id.hashCode()) % 12) * 27.5;
        byte[] pcm = new byte[len];
        for (int i = 0; i + 3 < len; i += 4) {
            double t = (firstFrame + i / 4) / (double) SAMPLE_RATE;
            short v = (short) (Math.sin(2 * Math.PI * hz * t) * 6000);
            pcm[i] = (byte) v;
            pcm[i + 1] = (byte) (v >> 8);
            pcm[i + 2] = (byte) v;
            pcm[i + 3] = (byte) (v >> 8);
        }
        return pcm;
    }

    private static void stopStream() {
        sStreamSong = null;
        PcmQueue.clear();
        PCMPackageIndex = -1;
    }

    private static void post(int what, int arg1, int arg2, Object obj) {
        Handler h = sHandler;
        if (h != null) {
            h.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        }
    }

    private static QPlayAutoSongListItem item(Song s) {
        QPlayAutoSongListItem item = new QPlayAutoSongListItem();
        item.ID = s.id;
        item.Name = s.name;
        item.Artist = s.artist;
        item.Album = s.album;
        item.Duration = s.seconds;
        item.Type = 1;
        return item;
    }

    /** A list by its full id, else by the part before ':' (e.g. every "RANK:{...}" chart). */
    private static List<String> listOf(String parentId) {
        List<String> ids = sLists.get(parentId);
        if (ids == null && parentId != null && parentId.indexOf(':') > 0) {
            ids = sLists.get(parentId.substring(0, parentId.indexOf(':')));
        }
        return ids == null ? new ArrayList<>() : ids;
    }

    /**
     * The QQ Music app's answer to its URL qqmusic://qq.com/other/qplayauto?p={"cmd":"login",
     * "callbackurl":...}: the user logs in there, and the app opens the callback URL with
     * qmlogin=1. Other commands are not known to this stand-in.
     */
    public static void openUrl(Context context, Uri url) {
        try {
            JSONObject p = new JSONObject(url.getQueryParameter("p"));
            if (!"login".equals(p.optString("cmd"))) {
                Log.w(TAG, "QQ Music: unknown command " + p);
                return;
            }
            loadCatalogue();
            sLoggedIn = true;
            Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(p.getString("callbackurl") + "?qmlogin=1"));
            back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(back);
        } catch (JSONException e) {
            Log.e(TAG, "QQ Music: bad url " + url + ": " + e);
        }
    }

    /** A class-path resource: the build copies the data files of stubs/ beside the classes. */
    private static InputStream openCatalogue() {
        return QPlayAutoJNI.class.getResourceAsStream("qqmusic.txt");
    }

    /**
     * qqmusic.txt, tab separated: "song id name artist album seconds lists" (lists comma
     * separated), "lyric id [mm:ss.xx]text" and "login lists" (lists only a logged-in account
     * has) lines; '#' starts a comment.
     */
    private static void loadCatalogue() {
        if (sSongs != null) {
            return;
        }
        sSongs = new LinkedHashMap<>();
        sLists = new HashMap<>();
        sLoginLists = new ArrayList<>();
        try (InputStream in = openCatalogue()) {
            if (in == null) {
                Log.w(TAG, "qqmusic.txt not found: the catalogue is empty");
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                if (f[0].equals("song") && f.length >= 7) {
                    Song s = new Song();
                    s.id = f[1];
                    s.name = f[2];
                    s.artist = f[3];
                    s.album = f[4];
                    s.seconds = Integer.parseInt(f[5]);
                    sSongs.put(s.id, s);
                    for (String list : f[6].split(",")) {
                        sLists.computeIfAbsent(list.trim(), k -> new ArrayList<>()).add(s.id);
                    }
                } else if (f[0].equals("login") && f.length >= 2) {
                    sLoginLists.addAll(java.util.Arrays.asList(f[1].split(",")));
                } else if (f[0].equals("lyric") && f.length >= 3 && sSongs.containsKey(f[1])) {
                    sSongs.get(f[1]).lyric += f[2] + "\n";
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reading qqmusic.txt: " + e);
        }
    }
}
