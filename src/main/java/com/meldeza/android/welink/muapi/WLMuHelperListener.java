package com.meldeza.android.welink.muapi;

/**
 * Events of the car link for the app (set with WLMuManager.setOnWLMuHelperListener).
 */
public interface WLMuHelperListener {
    /** JSON from the HU that is not a link command. */
    void onDataReceive(String data);

    /** Link state codes, see WelinkCode. */
    void onStateChanged(int state, Object data);

    void onDebugText(String debugText);

    void receiveCarDataFromHu(byte[] buffer, Object softwire);

    void onStopPlayVoice(byte[] buffer);

    void onReceiveDataChanncel(byte[] buffer, int type);

    /** HU microphone audio. */
    void onReceiveRecordDataChanncel(byte[] data);

    void onTouchReceive(int type, int x, int y);
}
