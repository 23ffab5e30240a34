/*
 * Helpers for raw PCM capture, byte-array file writes and a device identifier. startSavePcm,
 * savePcm and completeRecordPcm all queue tasks on one single-thread executor, so they run one at
 * a time in call order. The opener task stores its new stream in the shared static
 * mFileOutputStream. getString tries a platform identifier, then a value persisted through
 * PrefsHelper, and creates and saves one when neither exists; getDeviceID wraps it as a query
 * fragment.
 */
package com.meldeza.welink.music.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtils {


    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);

    /**
     * One worker thread runs every queued PCM task in submission order, so a file opened by
     * startSavePcm is in place before chunks queued after it are handled.
     */
    private static final ExecutorService PCM_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Runs on the shared PCM thread, after any pending startSavePcm or savePcm work.
     */
    public static void completeRecordPcm() {
        PCM_EXECUTOR.execute(new PcmRecordCompleter());
    }

    /**
     * Returns <external root>/TestMusic/<yyyy-MM-dd HH:mm:ss>.raw when storage is mounted
     * read-write, otherwise an empty string; names have one-second resolution, so two calls within
     * the same second give the same path.
     */
    public static String getAudioTempFilePath() {
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String nowTime = dateFormat.format(now);
        String sdCardPath = "";
        boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardExist) {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String folderPath = sdCardPath + "/TestMusic";
            File dir = new File(folderPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
            return folderPath + "/" + nowTime + ".raw";
        } else {
            return "";
        }
    }

    /**
     * Shared between the PCM tasks; PcmFileOpener replaces it on the executor thread each time a
     * recording starts.
     */
    static FileOutputStream mFileOutputStream = null;

    public static void write2File(final String strcontent) {
        // 空实现
    }

    @SuppressLint("SimpleDateFormat")
    public static void write2File(final String filePath, final String content) {
        // 空实现
    }

    /**
     * With append false, an existing file is deleted and recreated empty; otherwise the file is
     * created only if missing. Returns true only after the bytes are written; an unwritable file
     * or any exception gives false, and the file is closed in finally either way.
     */
    public static boolean write2File(byte[] content, String fullname, boolean append) {
        boolean isWriteSuccess = false;
        File f = new File(fullname);
        RandomAccessFile rfile = null;

        try {
            if (f.exists()) {
                if (!append) {
                    f.delete();
                    f.createNewFile();
                }
            } else {
                f.createNewFile();
            }

            if (f.canWrite()) {
                rfile = new RandomAccessFile(f, "rw");
                // Seeking to the current length makes every write an append; on a freshly
                // recreated file the length is 0, so the content starts at the beginning.
                rfile.seek(rfile.length());
                rfile.write(content);
                isWriteSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return isWriteSuccess;
    }

    /**
     * savePcm calls made after this one are queued behind the file opening.
     */
    public static void startSavePcm() {
        // 每次启动保存一个新的文件
        PCM_EXECUTOR.execute(new PcmFileOpener());
    }

    /**
     * Chunks are written one at a time on the shared PCM thread, in call order.
     */
    public static void savePcm(byte[] data) {
        PCM_EXECUTOR.execute(new PcmWriter(data));
    }

    /**
     * 获取设备标识（imei、android_id 或本地保存的 xmid）
     */
    public static String getString(Context mContext) {
        // Uses IMEI below API 29 and ANDROID_ID from 29 on; any exception or empty result falls
        // through to the persisted "xmid". If that is empty too, the current millisecond time is
        // saved, so later fallbacks return that same value.
        String xmid = "";
        if (mContext != null) {  // 获取imei
            try {  // 获取imei
                if (Build.VERSION.SDK_INT < 29) {
                    TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                    xmid = telManager.getImei();
                } else {
                    xmid = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } catch (Exception e) {
                // 获取失败时使用本地保存的 xmid
            }
        }

        if (TextUtils.isEmpty(xmid)) {
            xmid = PrefsHelper.getInstance(mContext).getString("xmid", "");
            if (TextUtils.isEmpty(xmid)) {
                xmid = String.valueOf(System.currentTimeMillis());
                PrefsHelper.getInstance(mContext).putString("xmid", xmid);
            }
        }
        return xmid;
    }

    public static String getDeviceID(Context mContext) {
        // Prefixed with & so it can be appended to a URL that already has a query string.
        return "&deviceId=" + getString(mContext);
    }
}
