// Stand-in for the Goluk IPC SDK (dash cam over Wi-Fi). Plain stand-in: no camera answers, so
// it never connects and every request fails.
package com.goluk.ipcsdk.main;

public class GolukIPCSdk {
    private static final GolukIPCSdk instance = new GolukIPCSdk();

    public static GolukIPCSdk getInstance() {
        return instance;
    }

    /** Whether a camera is connected. */
    public boolean getConnectState() {
        return false;
    }

    /** Connects to the camera of the joined Wi-Fi; no camera answers. */
    public boolean connect() {
        return false;
    }

    public void disconnect() {
    }

    /** Asks the camera to record an urgent clip; no camera answers. */
    public boolean captureVideo() {
        return false;
    }
}
