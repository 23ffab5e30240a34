package com.meldeza.android.welink.muapi;

import com.meldeza.android.welink.control.Utils;

/**
 * Debug-file helpers of the AOA layer.
 */
public class DebugLog {

    public static void writeTxtToFile(String content, String path, boolean append) {
        Utils.writeTxtToFile(content, path, append);
    }

    public static String formatTime(long time) {
        return Utils.formatTime(time);
    }

    /** Big-endian int at offset. */
    public static int bytesToInt(byte[] data, int offset) {
        return Utils.toInt(data, offset);
    }
}
