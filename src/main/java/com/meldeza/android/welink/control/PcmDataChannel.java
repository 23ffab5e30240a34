package com.meldeza.android.welink.control;

import android.content.Context;

/**
 * PCM channel (port 6833) under the names WeLinkController uses.
 */
public class PcmDataChannel extends PcmDataChannelController {

    public PcmDataChannel(MsgChannelListener listener, Context context) {
        super(listener, context);
    }

    public void send(byte[] data, int type) {
        enqueuePacket(data, type);
    }
}
