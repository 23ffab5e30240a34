/*
 * Keeps the music state that the app shares, as static fields: which source is playing, each
 * source's play index and mode, many pause, login and page flags, the current song list, and album
 * images. Beside that state it offers helpers: debug logging that can be switched on or off,
 * bridges to MainApplication, an installed-app check, and previous/next edge checks that branch on
 * recordMusicPlay. It also searches the local song list and box-blurs a bitmap for the player
 * background. The fields are plain statics with no locking, so every reader sees whatever was last
 * written.
 */
package com.meldeza.welink.music;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainApplication;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.MusicLoader;
import com.meldeza.welink.music.local.bean.MusicInfo;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.List;

/**
 * Shared music state. recordMusicPlay is the current source: 0 none, 1 QQ, 2 local, 3 Ximalaya.
 * QQ modes (signPlayMode, xiMaSignPlayMode): 0 list loop, 1 random, 2 single loop, 3 in order.
 */
public class MusicConfigs {

    /**
     * isPreSong and isNextSong switch on this value; any value other than 1 or 3, including 0 and
     * 2, falls through to the local player checks.
     */
    public static int recordMusicPlay = 0;
    /**
     * playIndex and signPlayMode belong to source 1, and xiMaPlayIndex and xiMaSignPlayMode to
     * source 3; each pair is tested only when recordMusicPlay selects its source.
     */
    public static int playIndex = 0;
    public static int signPlayMode = 0;
    public static int xiMaPlayIndex = 0;
    public static int xiMaSignPlayMode = 0;
    // page of the Ximalaya track list loaded last (message 54 asks for the next one)
    public static int currentPage = 1;

    public static boolean isConnectCar = false;
    public static boolean isLink = false;
    public static boolean isPause = false;
    public static boolean isLastSong = false;
    public static boolean isLastLocalMusic = false;
    public static boolean isRequestSuccess = false;
    public static boolean singlePlayState = false;
    public static boolean xiMaSinglePlayState = false;
    public static boolean isSearchList = false;
    public static boolean isSearchLocalMusic = false;
    public static boolean isMusicHallPage = false;
    public static boolean isOpenMusicHallPage = false;
    public static boolean loginLoadButton = false;
    public static boolean loginState = false;
    public static boolean userClickLocalMusicPause = false;
    public static boolean userClickXMPause = false;
    public static boolean userManualClickPause = false;
    public static boolean isHaveLocalMusic = false;
    public static boolean isPlayed = false;

    /**
     * Null until a list is loaded; isPreSong and isNextSong treat a null list and an empty one
     * alike.
     */
    public static List<QPlayAutoSongListItem> playMusicList = null;
    public static String signName = "";
    public static String signFinalName = "";
    public static Bitmap qqSongAlbumIcon = null;
    public static Bitmap xmlyBoardBitmap = null;

    /**
     * Off by default, so writeLog and writeLoge drop every message until setLocalMusicLog(true) is
     * called.
     */
    private static boolean localMusicLog = false;

    public static void setLocalMusicLog(boolean enable) {
        localMusicLog = enable;
    }

    public static void writeLog(String tag, String msg) {
        if (localMusicLog) {
            LogManager.d(tag, msg);
        }
    }

    public static void writeLoge(String tag, String msg) {
        if (localMusicLog) {
            LogManager.e(tag, msg);
        }
    }

    /**
     * Records a local song index whose file is missing; kept by the application.
     */
    public static void setHasMap(int position) {
        MainApplication.getInstance().setHasMap(position);
    }

    /**
     * Marks whether every local song is gone; the pages read MainApplication's flag.
     */
    public static void setDelectLocalMusicAll(boolean deleted) {
        MainApplication.isDelectLocalMusicAll = deleted;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 requests the bare package info; only whether it exists matters, and
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the music folder holds songs.
     */
    public static boolean isLocalMusic(Context context) {
        MusicLoader loader = MusicLoader.instance(context);
        // getFlagMusic is checked first, so the list size is read only when that flag is set.
        return loader.getFlagMusic() && loader.getMusicList().size() > 0;
    }

    /**
     * True when the current source has no previous song.
     */
    public static boolean isPreSong(Context context) {
        switch (recordMusicPlay) {
            case 1:
                // Source 1 has no previous song when the list is null or empty, or in mode 3 at
                // index 0 or below; in the other modes a non-empty list always has one.
                return playMusicList == null || playMusicList.size() == 0
                        || (signPlayMode == 3 && playIndex <= 0);
            case 3:
                // For source 3 the list size is never checked here, only mode 3 together with an
                // index of 0 or below.
                return xiMaSignPlayMode == 3 && xiMaPlayIndex <= 0;
            default:
                AudioTrackBase base = AudioTrackBase.instance(context);
                // Other sources ask the local player: with no music there is no previous song, and
                // in the player's mode 4 only the first song has none.
                return !base.isHasMusic() || (base.getPlayMode() == 4 && base.isFirstSong());
        }
    }

    /**
     * True when the current source has no next song.
     */
    public static boolean isNextSong(Context context) {
        switch (recordMusicPlay) {
            case 1:
                // For example, a list of 5 in mode 3 gives true once playIndex reaches 4, that is
                // size - 1; in other modes only a null or empty list gives true.
                return playMusicList == null || playMusicList.size() == 0
                        || (signPlayMode == 3 && playIndex >= playMusicList.size() - 1);
            case 3:
                // Unlike isPreSong, this case reads the size of the source 3 player's list.
                return xiMaSignPlayMode == 3 && isLastXiMa(context);
            default:
                AudioTrackBase base = AudioTrackBase.instance(context);
                return !base.isHasMusic() || (base.getPlayMode() == 4 && base.isLastSong());
        }
    }

    private static boolean isLastXiMa(Context context) {
        int size = com.meldeza.welink.music.xima.XMPlayer.getInstance(context).getMusicList().size();
        // An empty list gives size - 1 = -1, so any index of 0 or above counts as the last.
        return xiMaPlayIndex >= size - 1;
    }

    /**
     * Index in the local list of the first song named song, or else by singer; -1 when none.
     */
    public static int getSearchLocalMusicListPosition(String song, String singer, Context context) {
        List<MusicInfo> list = MusicLoader.instance(context).getMusicList();
        for (int i = 0; i < list.size(); i++) {
            MusicInfo info = list.get(i);
            // The song name takes priority: when song is non-empty the singer is never compared,
            // so only a title match counts. The singer is tried only when song is null or empty,
            // and the first case-insensitive match is returned.
            if (!TextUtils.isEmpty(song)) {
                if (song.equalsIgnoreCase(info.getSong())) {
                    return i;
                }
            } else if (!TextUtils.isEmpty(singer)) {
                if (singer.equalsIgnoreCase(info.getArtist())) {
                    return i;
                }
            }
        }
        // Also -1 when both song and singer are null or empty, or when the list has no entries.
        return -1;
    }

    /**
     * Box blur of a scaled-down copy, for the player background.
     */
    public static Bitmap fastBlur(Bitmap source, int radius) {
        // A null source or a radius below 1 returns null rather than the input.
        if (source == null || radius < 1) {
            return null;
        }
        // Works on a quarter-size copy; for example 400x300 becomes 100x75, and Math.max keeps
        // very small images at least 1x1.
        int w = Math.max(1, source.getWidth() / 4);
        int h = Math.max(1, source.getHeight() / 4);
        // The scaled copy is made without filtering and then copied into a mutable ARGB_8888
        // bitmap, so setPixels can write back; the source bitmap is not changed.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, w, h, false).copy(Bitmap.Config.ARGB_8888, true);
        // The radius shrinks by the same factor: 20 becomes 5, and radii 1 to 7 become 1 after
        // Math.max.
        int r = Math.max(1, radius / 4);
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // A horizontal pass writes from pix into tmp, then a vertical pass writes from tmp back
        // into pix. The separate buffer means each pass reads only values that pass has not yet
        // changed.
        blurPass(pix, tmp, w, h, r, true);
        blurPass(tmp, pix, w, h, r, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        // In a horizontal pass each line is a row of w pixels; in a vertical pass it is a column
        // of h pixels.
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, rr = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges, so fewer pixels are averaged near a border;
                // n counts them, for example i = 0 with r = 5 averages 6 pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = horizontal ? in[line * w + k] : in[k * w + line];
                    // Alpha uses an unsigned shift, so a fully opaque pixel gives 255 rather than
                    // a negative value.
                    a += c >>> 24;
                    rr += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Each channel becomes the integer mean of its window, so every result stays
                // within 0 to 255 and fits back into its byte.
                out[idx] = ((a / n) << 24) | ((rr / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
