package com.ellaza.android.aitalk;

/**
 * Turns one raw result of a speech engine into a SpeechResult.
 */
public interface ISpeechResultAdapter<T> {

    SpeechResult adapterSpeechData(T data);
}
