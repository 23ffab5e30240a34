package com.meldeza.android.welink.control;

/**
 * Listener of DataChannelController: channel ready and HU record (mic) data.
 */
public interface DataReceiver {
    void onDataChannelReady();

    void onRecordData(byte[] data);

    default void onChannelConnected() {
        onDataChannelReady();
    }

    default void onDataReceived(byte[] data) {
        onRecordData(data);
    }
}
