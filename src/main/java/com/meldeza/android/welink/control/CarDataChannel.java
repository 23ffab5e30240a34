package com.meldeza.android.welink.control;

import android.content.Context;

/**
 * Car data channel (port 6831) under the names WeLinkController uses.
 */
public class CarDataChannel extends CarDataChannelController {

    public CarDataChannel(DataChannelCallback listener, Context context) {
        super(listener, context);
    }

    public void send(byte[] data, int type) {
        sendData(data, type);
    }
}
