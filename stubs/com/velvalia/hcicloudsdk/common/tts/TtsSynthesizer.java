// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.common.tts.TtsSynthesizer (text -> audio on the engine).
// No engine is present: start reports an error to its handler.
package com.velvalia.hcicloudsdk.common.tts;

public class TtsSynthesizer {

    private final ITtsSynthHandler mHandler;

    public TtsSynthesizer(ITtsSynthHandler handler) {
        mHandler = handler;
    }

    public void start(String capkey, String config) {
        mHandler.onSynthError(com.velvalia.hcicloudsdk.api.tts.HciCloudTts.ERR_ENGINE_UNAVAILABLE);
    }

    public void stop() {
    }
}
