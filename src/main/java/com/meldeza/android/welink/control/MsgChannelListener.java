package com.meldeza.android.welink.control;

/**
 * Listener of PcmDataChannelController: the HU's stop-voice frames (type 18).
 */
public interface MsgChannelListener {
    void onStopVoice(byte[] buffer);

    default void onPcmData(byte[] buffer) {
        onStopVoice(buffer);
    }
}
