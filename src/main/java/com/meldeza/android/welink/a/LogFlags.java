/*
 * Holds static log switches; log writes to Logcat under the WLCodec tag only while debugLog is
 * true.
 */
package com.meldeza.android.welink.a;

import android.util.Log;

/**
 * Log switches of the screen encoder.
 */
public class LogFlags {
    public static boolean debugLog = false;
    public static boolean traceLog = false;
    public static boolean verboseLog = false;
    public static boolean errorLog = false;

    public static void log(String msg) {
        if (debugLog) {
            Log.d("WLCodec", msg);
        }
    }
}
