package com.meldeza.android.welink.control;

/**
 * Listener of CarDataChannelController: car data from the HU.
 */
public interface DataChannelCallback {
    void onCarData(byte[] data, Object softwire);

    default void onDataReceived(byte[] data, int softwire) {
        onCarData(data, softwire);
    }
}
