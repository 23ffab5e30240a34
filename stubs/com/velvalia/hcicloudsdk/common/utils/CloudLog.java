// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.common.utils.CloudLog (SDK logging).
package com.velvalia.hcicloudsdk.common.utils;

import android.util.Log;

public class CloudLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
