package com.rd.car.utils;

import android.os.Build;
import android.util.Log;

import com.rd.car.CarRecorderManager;

/**
 * Helpers of the car recorder.
 */
public class Utils {
    private static long useTimeBegin;

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean getDebuggable() {
        return CarRecorderManager.isDebugable();
    }

    /** Starts timing a step; checkUseTimeEnd logs how long it took. */
    public static void checkUseTimeBegin() {
        useTimeBegin = System.currentTimeMillis();
    }

    public static void checkUseTimeEnd(String tag, String msg) {
        if (getDebuggable()) {
            Log.d(tag, msg + " use " + (System.currentTimeMillis() - useTimeBegin) + "ms");
        }
    }
}
