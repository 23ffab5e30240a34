package com.rd.car;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Process-wide settings of the car recorder.
 */
public class CarRecorderManager {
    private static boolean debugable;
    private static final Configuration configuration = new Configuration();

    /** Reads whether the app is debuggable. */
    public static void initilize(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        debugable = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugable() {
        return debugable;
    }

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Sources and limits of recording and live streaming.
     */
    public static class Configuration {
        private String sourceRTSPUrl = "";
        private String liveUrl = "";
        /** Live buffer, seconds. */
        private int liveBufferTime = 3;
        /** Live connection timeout, seconds. */
        private int liveConnectionTimeout = 10;
        /** Length of one local recording segment, milliseconds. */
        private long itemTime = 60 * 1000L;

        public String getSourceRTSPUrl() {
            return sourceRTSPUrl;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public int getLiveBufferTime() {
            return liveBufferTime;
        }

        public int getLiveConnectionTimeout() {
            return liveConnectionTimeout;
        }

        public long getItemTime() {
            return itemTime;
        }
    }
}
