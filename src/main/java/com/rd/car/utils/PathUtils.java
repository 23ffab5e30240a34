package com.rd.car.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names of the recorder's video segments.
 */
public class PathUtils {

    /**
     * A new MP4 path on the SD card, e.g. /sdcard/CarRecorder/20260101_120000_0.mp4; null when no
     * SD card is mounted.
     */
    public static String getMp4FileNameForSdcard(int cameraId) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "CarRecorder");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        return new File(dir, name + "_" + cameraId + ".mp4").getAbsolutePath();
    }
}
