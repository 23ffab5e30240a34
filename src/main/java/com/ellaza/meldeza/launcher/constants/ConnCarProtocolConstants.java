/*
 * Groups two integer codes for screen recording state: full screen and app screen.
 */
package com.ellaza.meldeza.launcher.constants;

/**
 * 此类用于处理与车连接过程中需要处理的常量
 *
 */
public class ConnCarProtocolConstants {
    public static final class RecordingScreenState {
        public static final int FULL_SCREEN_STATE= 1;
        public static final int APP_SCREEN_STATE = 2;
    }
}
