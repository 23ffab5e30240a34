// Stand-in for iFlytek MSC SDK: com.iflytek.cloud.WakeuperListener (wake-word callbacks).
package com.iflytek.cloud;

import android.os.Bundle;

public interface WakeuperListener {
    void onBeginOfSpeech();

    void onResult(WakeuperResult result);

    void onError(SpeechError error);

    void onEvent(int eventType, int isLast, int arg2, Bundle obj);

    void onVolumeChanged(int volume);
}
