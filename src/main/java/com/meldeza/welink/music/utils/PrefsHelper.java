package com.meldeza.welink.music.utils;

import android.content.Context;

import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;

/**
 * The music library's preferences. They live in the launcher's own preference file, so values
 * such as "musicindex" written here are what MyPreferenceManager reads.
 */
public class PrefsHelper {
    private static PrefsHelper sInstance;
    private final MyPreferenceManager preferences;

    private PrefsHelper(Context context) {
        preferences = MyPreferenceManager.getInstance(context);
    }

    public static PrefsHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PrefsHelper.class) {
                if (sInstance == null) {
                    sInstance = new PrefsHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void putInt(String key, int value) {
        preferences.commitInt(key, value);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.commitString(key, value);
    }
}
