package com.meldeza.android.welink.control;

/**
 * State codes reported through onStateChanged.
 */
public interface WelinkCode {
    int STATE_HEARTBEAT_CONFIG = 2;
    int STATE_DISCONNECTED = 7;
    int STATE_NOT_AUTHORIZED = 33;
    int STATE_LICENSE_LIST = 34;
    int STATE_AUTHORIZED = 38;
    int STATE_AOA_PERMISSION_DENIED = 41;
    int STATE_AOA_CMD = 49;
    int STATE_BLUETOOTH_ADDRESS = 50;
    int STATE_MOTION_EVENT = 51;
    int STATE_KEY_EVENT = 52;
    int STATE_HU_SOURCE_ON = 53;
    int STATE_HU_SOURCE_OFF = 54;
    int STATE_HU_READY = 55;
    int STATE_SVIDEO = 56;
    int STATE_LINK_METHOD = 64;
    int STATE_AOA_OPEN_FAILED = 65;
}
