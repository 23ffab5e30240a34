package com.meldeza.android.welink.muapi;

/**
 * Callback of the licence manager into WeLinkController. The licence manager uses the second
 * set of names, which map to the first.
 */
public interface MuApiCallback {
    void setAuthorized(boolean authorized);

    void sendMuText(String message);

    void onHuEvent();

    int getConnectionState();

    void onDebugText2(String message);

    default void setLicensed(boolean licensed) {
        setAuthorized(licensed);
    }

    default void sendCommand(String command) {
        sendMuText(command);
    }

    default void onAuthListParsed() {
        onHuEvent();
    }

    default int getCommandContext() {
        return getConnectionState();
    }

    default void onDebugLog(String message) {
        onDebugText2(message);
    }
}
