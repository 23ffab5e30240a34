package com.meldeza.android.welink.control;

import android.content.Context;

/**
 * Image/video channel (port 6802) under the names WeLinkController uses.
 */
public class RecordChannel extends ImageChannel {

    public RecordChannel(Context context, DataChannelListener listener) {
        super(context, listener);
    }

    /**
     * @param keepServer true on a reconnect: a running server keeps accepting the HU
     */
    public void stop(boolean keepServer) {
        if (!keepServer) {
            setRunning(false);
        }
    }

    /** The phone's codec mode, reported to the HU as the connection state. */
    public int getState() {
        return getCodecMode();
    }

    public void sendVoice(byte[] data) {
        onBufferChanged(data);
    }

    public void notifyScreenNotUpdate() {
        notifyScreenNotUpdated();
    }
}
