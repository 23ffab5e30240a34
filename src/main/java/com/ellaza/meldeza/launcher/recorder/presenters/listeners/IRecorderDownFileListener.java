package com.ellaza.meldeza.launcher.recorder.presenters.listeners;

/**
 * Progress of downloading videos from the dash cam.
 */
public interface IRecorderDownFileListener {
    /** Number of videos, e.g. "1/3". */
    void onCountResult(String count);

    /** Progress of the current video, 0..100. */
    void onProgressResult(int progress);
}
