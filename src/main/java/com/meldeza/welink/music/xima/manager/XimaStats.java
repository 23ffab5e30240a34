/*
 * Wraps the listening record of the stats package under this one: getInstance builds one wrapper
 * on its first call, and release closes the current record through it.
 */
package com.meldeza.welink.music.xima.manager;

import android.content.Context;

/**
 * The same listening record under the package AudioTrackBase imports.
 */
public class XimaStats {
    private static XimaStats sInstance;
    private final com.meldeza.welink.music.xima.stats.XimaStats stats;

    private XimaStats(Context context) {
        // Only the first call's context reaches the inner singleton; later contexts are ignored.
        stats = com.meldeza.welink.music.xima.stats.XimaStats.getInstance(context);
    }

    public static XimaStats getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XimaStats(context);
        }
        return sInstance;
    }

    public void release() {
        stats.release();
    }
}
