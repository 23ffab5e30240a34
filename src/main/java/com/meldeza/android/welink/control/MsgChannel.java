/*
 * Each method forwards to one inherited ChannelController method with its arguments unchanged, so
 * behaviour and errors are those of the parent.
 */
package com.meldeza.android.welink.control;

import android.content.Context;
import android.content.Intent;

/**
 * AOA message channel under the names WeLinkController uses.
 */
public class MsgChannel extends ChannelController {

    public MsgChannel(Context context, ChannelDelegate callback) {
        super(context, callback);
    }

    public void setPort(int port) {
        setChannelPort(port);
    }

    /**
     * isSingleAuth is passed through as given.
     */
    public void setProtocol(int protocol, boolean isSingleAuth) {
        setSocketProtocol(protocol, isSingleAuth);
    }

    public void disconnect() {
        reset();
    }

    public void send(int type, byte[] data) {
        sendToClient(type, data);
    }

    public void prepare() {
        startChannel();
    }

    /**
     * The accessory intent goes to handleIntent unchanged.
     */
    public void onAccessoryAttached(Intent intent) {
        handleIntent(intent);
    }

    public void close() {
        stopChannel();
    }
}
