// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.common.tts.ITtsSynthHandler (synthesis callbacks).
package com.velvalia.hcicloudsdk.common.tts;

import java.util.ArrayList;

public interface ITtsSynthHandler {
    void onSynthStart();

    void onSynthAudioData(byte[] data);

    void onSynthSyllables(String capkey, ArrayList<TtsSynthSyllable> list);

    void onSynthFinish(boolean finish);

    void onSynthError(int error);
}
