package com.ellaza.android.aitalk;

import java.util.List;

/**
 * Callbacks of a speech engine to its user.
 */
public interface ISpeechUserListener {

    /** Final result of one recognition round. */
    void onResult(SpeechResult result);

    /** Words recognized so far. */
    void onPartResult(List<String> partString);

    void onError(int errorCode);

    /** A wake word was heard; id is the word's id in the wake resource. */
    void awakeUp(String id);

    void onSpeechState(int state);
}
