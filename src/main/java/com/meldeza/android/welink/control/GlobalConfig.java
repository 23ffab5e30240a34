package com.meldeza.android.welink.control;

/**
 * Link settings of the WeLink SDK. Mirrors the launcher's GlobalConfig as public fields.
 */
public class GlobalConfig {
    /** Writes the /Test/*.txt debug logs when true. */
    public static boolean DEBUG = false;
    /** Takes the HU's bluetooth address from requestWeLink. */
    public static boolean BLUETOOTH = true;
    public static boolean SOCKET_ENCRYPT = true;
    /** 1: TLS, 2: plain TCP. */
    public static int SOCKET_PROTOCOL = 2;
    /** Protocol the channel servers use; set from SOCKET_PROTOCOL by WeLinkController. */
    public static int SOCKET_PROTOCOL_TYPE = 2;
    /** Announces the phone by UDP broadcast while not linked. */
    public static boolean isSendUDP = true;
    public static boolean isUseCarDataChannel = true;
    public static boolean isUsePcmDataChannel = true;
    /** Size of the encoded video sent to the HU. */
    public static int phoneWidth = 0;
    public static int phoneHeight = 0;
}
