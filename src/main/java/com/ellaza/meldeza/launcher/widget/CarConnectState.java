package com.ellaza.meldeza.launcher.widget;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tells registered owners when the car link connects or disconnects. One callback per owner:
 * registering again replaces the owner's previous callback.
 */
public class CarConnectState {

    public interface CallBack {
        void onCall(boolean conn);
    }

    private static final CarConnectState INSTANCE = new CarConnectState();
    private final Map<Object, CallBack> mCallBacks = new LinkedHashMap<Object, CallBack>();

    public static CarConnectState getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object owner, CallBack callBack) {
        mCallBacks.put(owner, callBack);
    }

    public synchronized void unregister(Object owner) {
        mCallBacks.remove(owner);
    }

    /** Called when the link state changes. */
    public void onConnectChanged(boolean conn) {
        CallBack[] callBacks;
        synchronized (this) {
            callBacks = mCallBacks.values().toArray(new CallBack[0]);
        }
        for (CallBack callBack : callBacks) {
            callBack.onCall(conn);
        }
    }
}
