package com.meldeza.welink.music.utils;

import java.io.IOException;

/**
 * Appends one PCM chunk to the debug dump opened by startSavePcm.
 */
final class PcmWriter implements Runnable {
    private final byte[] data;

    PcmWriter(byte[] data) {
        this.data = data;
    }

    @Override
    public void run() {
        if (AppUtils.mFileOutputStream == null) {
            return;
        }
        try {
            AppUtils.mFileOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
