/*
 * Provides one process-wide reporter that forwards enable, mode, speak and stop commands to static
 * native methods and passes native report callbacks on to an application listener. The instance is
 * created on the first getInstance call, and its constructor registers a fixed static proxy
 * listener with native code. setListener only changes where the proxy forwards to, so a listener
 * can be set, replaced or cleared with null at any time without registering again.
 */
package com.ellaza.navi;

import com.ellaza.mapdal.Logger;

public class TmcReporter {
    public class Event {
        public static final int reported = 0;
        public static final int detected = 1;
    }
    
    public class Mode {
        public static final int manual   = 0;
        public static final int standard = 1;
    }
    
    public static interface Listener {
        public void onReport(int reportId, Object obj);
    };
    
    private static final String TAG = "[TmcReporter]";
    
    public static TmcReporter getInstance() {
        return SingletonHolder.instance;
    }
    
    /**
     * The holder class delays creating the instance, and with it the native init, until
     * getInstance is first called, relying on class initialization to run that creation once.
     */
    private static class SingletonHolder {
        public static final TmcReporter instance = new TmcReporter();
    }
        
    private static Listener mListener = null;
    /**
     * Forwards each native report to the current listener and drops it when none is set.
     */
    private static Listener mInternalListenerProxy = new Listener() {
        @Override
        public void onReport(int reportId, Object obj) {
            if (mListener != null) {
                mListener.onReport(reportId, obj);
            }
        }
    };

    private TmcReporter() {
        nativeInit(mInternalListenerProxy);
    }
    
    public void setListener(Listener listener) {
        mListener = listener;
    }
    
    public void enable(boolean enable) {
        Logger.i(4, TAG, "[enable] enabled？ " + enable);
        nativeEnable(enable);
    }
    
    public boolean isEnabled() {
        boolean enabled = nativeIsEnabled();
        Logger.i(4, TAG, "[isEnabled] " + enabled);
        return enabled;
    }
    
    public void speakNow() {
        Logger.i(4, TAG, "[speakNow]");
        nativeSpeakNow();
    }
    
    public void forceStop() {
        Logger.i(4, TAG, "[forceStop]");
        nativeForceStop();
    }
    
    public void setMode(int mode) {
        Logger.i(4, TAG, "[setMode] -> mode = " + mode);
        nativeSetMode(mode);
    }
    
    private static native void nativeInit(Listener proxy);
    
    private static native void nativeCleanup();

    private static native void nativeEnable(boolean enable);

    private static native boolean nativeIsEnabled();

    private static native void nativeSpeakNow();

    private static native void nativeForceStop();

    private static native void nativeSetMode(int mode);
}
