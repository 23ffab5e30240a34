/*
 * Keeps one listening record at a time, for the track at MusicConfigs.xiMaPlayIndex in the
 * player's list. onTrackStart opens the record. onPause and onResume bank and restart the heard
 * time. onTrackEnd, which release also runs, banks the last stretch, writes one log line and
 * clears the record. Every method that reads or changes the record synchronizes on the one shared
 * instance.
 */
package com.meldeza.welink.music.xima.stats;

import android.content.Context;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.xima.XMPlayer;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.List;

/**
 * Listening record of the current Ximalaya track: which track, when it started and how long it
 * was actually heard (pauses excluded). A record is closed on track end or release.
 */
public class XimaStats {
    private static XimaStats sInstance;
    private final Context context;

    private String trackId;
    private String trackTitle;
    private long startedAt;
    /**
     * Zero while paused; any other value is the time the current heard stretch began.
     */
    private long resumedAt;
    private long playedMs;

    private XimaStats(Context context) {
        this.context = context;
    }

    public static XimaStats getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XimaStats.class) {
                if (sInstance == null) {
                    sInstance = new XimaStats(context);
                }
            }
        }
        return sInstance;
    }

    public synchronized void onTrackStart() {
        List<XiMaMusicInfo> list = XMPlayer.getInstance(context).getMusicList();
        int index = MusicConfigs.xiMaPlayIndex;
        // An index outside the list leaves any earlier record as it was instead of replacing it.
        if (index < 0 || index >= list.size()) {
            return;
        }
        XiMaMusicInfo info = list.get(index);
        trackId = info.getId();
        trackTitle = info.getTrackTitle();
        startedAt = System.currentTimeMillis();
        resumedAt = startedAt;
        playedMs = 0L;
    }

    public synchronized void onPause() {
        if (trackTitle != null && resumedAt != 0L) {
            // Example: resumed at 10000 and paused at 13500 adds 3500 ms; zeroing resumedAt makes
            // a second pause add nothing.
            playedMs += System.currentTimeMillis() - resumedAt;
            resumedAt = 0L;
        }
    }

    public synchronized void onResume() {
        if (trackTitle != null && resumedAt == 0L) {
            resumedAt = System.currentTimeMillis();
        }
    }

    public synchronized void onTrackEnd() {
        if (trackTitle == null) {
            return;
        }
        // Banks a stretch that is still playing; if the track is already paused, this adds
        // nothing.
        onPause();
        MusicConfigs.writeLog("XimaStats", "track " + trackId + " \"" + trackTitle + "\" started " + startedAt
                + ", played " + playedMs + " ms");
        trackId = null;
        trackTitle = null;
        playedMs = 0L;
    }

    public void release() {
        onTrackEnd();
    }
}
