// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.api.tts.HciCloudTts (engine init/release).
// No engine is present: init always fails with a non-zero code, so DZTTSCommonPlayer reports ENGINE_ERROR.
package com.velvalia.hcicloudsdk.api.tts;

public class HciCloudTts {

    /** Returned when the TTS engine is not available. */
    public static final int ERR_ENGINE_UNAVAILABLE = 1;

    public static int hciTtsInit(String initConfig) {
        return ERR_ENGINE_UNAVAILABLE;
    }

    public static int hciTtsRelease() {
        return 0;
    }
}
