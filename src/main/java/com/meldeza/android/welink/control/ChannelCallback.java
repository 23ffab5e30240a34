package com.meldeza.android.welink.control;

/**
 * Listener of AoaChannel. AoaChannel reports through onEvent/onData, which map to the
 * implementer's onMessage/sendData.
 */
public interface ChannelCallback {
    void onMessage(int what, Object msg);

    void sendData(int type, byte[] data);

    default void onEvent(int what, Object msg) {
        onMessage(what, msg);
    }

    default void onData(int type, byte[] data) {
        sendData(type, data);
    }
}
