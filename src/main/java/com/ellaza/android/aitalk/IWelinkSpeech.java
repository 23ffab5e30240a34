package com.ellaza.android.aitalk;

import android.content.Context;

/**
 * A speech engine: wake word listening and recognition rounds.
 */
public interface IWelinkSpeech {

    void init(Context context);

    void awakeUp();

    void cancalAwakeUp();

    void startRecording();

    void stopRecording();

    void destroy();

    void setSpeechUserListener(ISpeechUserListener speechUserListener);

    void setParameters(String name, Object object);
}
