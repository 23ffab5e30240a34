/*
 * Wraps one private SharedPreferences file in a process-wide singleton built from the application
 * context, offering getters and committing setters by key plus three named flags. Every setter
 * uses commit, which writes synchronously and returns whether the write reached storage, so a
 * caller on the main thread waits for disk. Raw keys from other classes share this file with the
 * named flags, so a key string must keep one type: reading it with another type's getter throws
 * ClassCastException.
 */
package com.ellaza.meldeza.launcher.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's settings, kept in one SharedPreferences file.
 */
public class MyPreferenceManager {
	private static final String PREFERENCE_NAME = "launcher_preference";
	private static final String KEY_HINT_VOICE_MODE = "hint_voice_mode";
	private static final String KEY_HINT_WEATHER_MODE = "hint_weather_mode";
	private static final String KEY_HINT_LIMIT_MODE = "hint_limit_mode";

	private static MyPreferenceManager mInstance;
	private final SharedPreferences mPreferences;

	private MyPreferenceManager(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so threads share one instance; the context only matters on the first call.
	 */
	public static synchronized MyPreferenceManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MyPreferenceManager(context);
		}
		return mInstance;
	}

	public boolean commitBoolean(String key, boolean value) {
		return mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean commitInt(String key, int value) {
		return mPreferences.edit().putInt(key, value).commit();
	}

	public boolean commitLong(String key, long value) {
		return mPreferences.edit().putLong(key, value).commit();
	}

	public boolean commitString(String key, String value) {
		return mPreferences.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	/** New WeChat messages are only hinted, not read out. */
	public boolean getHintVoiceMode() {
		// Defaults to false until a value is stored.
		return getBoolean(KEY_HINT_VOICE_MODE, false);
	}

	public void setHintVoiceMode(boolean on) {
		commitBoolean(KEY_HINT_VOICE_MODE, on);
	}

	/** The weather is read out on the home page. */
	public boolean getHintWeatherMode() {
		// Defaults to true until switched off.
		return getBoolean(KEY_HINT_WEATHER_MODE, true);
	}

	public void setHintWeatherMode(boolean on) {
		commitBoolean(KEY_HINT_WEATHER_MODE, on);
	}

	/** The driving limit (number plate restriction) is told. */
	public boolean getHintLimitMode() {
		// Defaults to true until switched off.
		return getBoolean(KEY_HINT_LIMIT_MODE, true);
	}

	public void setHintLimitMode(boolean on) {
		commitBoolean(KEY_HINT_LIMIT_MODE, on);
	}
}
