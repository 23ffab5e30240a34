package com.meldeza.android.welink.control;

/**
 * Listener of ChannelController: AOA events and frames.
 */
public interface ChannelDelegate extends DataChannelListener {
    void onStatusChanged(int status, Object data);

    default void onMessage(int what, Object msg) {
        onStatusChanged(what, msg);
    }
}
