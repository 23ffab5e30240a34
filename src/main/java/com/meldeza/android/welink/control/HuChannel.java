package com.meldeza.android.welink.control;

import android.content.Context;

/**
 * Data channel (port 6821) under the names WeLinkController uses.
 */
public class HuChannel extends DataChannelController {

    public HuChannel(Context context, DataReceiver receiver) {
        super(context, receiver);
    }

    public void send(byte[] data, int type) {
        writeData(data, type);
    }
}
