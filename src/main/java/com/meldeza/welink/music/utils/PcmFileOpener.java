/*
 * Opens a new output stream for the next PCM recording on the shared PCM thread, deleting any file
 * already at the new path; if opening fails, the error is printed and mFileOutputStream keeps its
 * previous value.
 */
package com.meldeza.welink.music.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

final class PcmFileOpener implements Runnable {
    @Override
    public void run() {
        String path = AppUtils.getAudioTempFilePath();
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            AppUtils.mFileOutputStream = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
