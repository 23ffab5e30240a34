/*
 * Flushes and closes the shared AppUtils dump stream and then clears the field, so later PcmWriter
 * runs skip writing; nothing happens if no dump is open.
 */
package com.meldeza.welink.music.utils;

import java.io.IOException;

/**
 * Closes the debug PCM dump.
 */
final class PcmRecordCompleter implements Runnable {
    @Override
    public void run() {
        if (AppUtils.mFileOutputStream == null) {
            return;
        }
        try {
            AppUtils.mFileOutputStream.flush();
            AppUtils.mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when flush or close throws.
        AppUtils.mFileOutputStream = null;
    }
}
