package com.meldeza.android.welink.control;

import android.content.Context;

/**
 * Main text channel (port 6805) under the names WeLinkController uses.
 */
public class TextChannel extends MessageChannel {

    public TextChannel(Context context, ChannelCallback2 callback) {
        super(context, callback);
    }

    public void sendText(String text) {
        enqueueCommand(text);
    }

    public void sendData(byte[] data, int type) {
        setPendingData(data, type);
    }

    public void sendHeartbeat() {
        sendInitialCommand();
    }

    /** Text that arrived over another transport (AOA type 9). */
    public void handleText(String text) {
        onTextReceived(text);
    }

    /** Binary blob that arrived over another transport (AOA type 12). */
    public void handleData(byte[] data) {
        onBinaryReceived(data);
    }
}
