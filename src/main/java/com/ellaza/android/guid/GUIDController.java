package com.ellaza.android.guid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id for this installation, made on first use and kept in the app's preferences.
 */
public class GUIDController {
	private static final String PREFS = "guid";
	private static final String KEY = "random_guid";

	public static synchronized String getRandomGUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String guid = prefs.getString(KEY, null);
		if (guid == null) {
			guid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY, guid).apply();
		}
		return guid;
	}
}
