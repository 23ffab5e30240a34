package com.meldeza.android.welink.muapi;

import android.util.Log;

import com.meldeza.android.welink.control.GlobalConfig;

/**
 * Trace points of the link code: logs the calling method and line when GlobalConfig.DEBUG is on.
 */
public class DebugTrace {

    public static void trace() {
        if (GlobalConfig.DEBUG) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            if (stack.length > 3) {
                StackTraceElement caller = stack[3];
                Log.d("trace", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
            }
        }
    }
}
