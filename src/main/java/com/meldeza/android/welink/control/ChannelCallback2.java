package com.meldeza.android.welink.control;

/**
 * Listener of MessageChannel: text commands, binary blobs and log lines.
 */
public interface ChannelCallback2 {
    void onStringData(String message);

    void saveDataToFile(byte[] data);

    void onDebugText2(String message);

    default void onText(String message) {
        onStringData(message);
    }

    default void onBinary(byte[] data) {
        saveDataToFile(data);
    }

    default void log(String message) {
        onDebugText2(message);
    }
}
