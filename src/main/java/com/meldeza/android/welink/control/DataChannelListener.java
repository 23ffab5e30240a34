package com.meldeza.android.welink.control;

/**
 * Frames received on the image channel (and on the AOA link through ChannelDelegate).
 */
public interface DataChannelListener {
    void onReceiveData(int type, byte[] data);

    default void onData(int type, byte[] data) {
        onReceiveData(type, data);
    }
}
