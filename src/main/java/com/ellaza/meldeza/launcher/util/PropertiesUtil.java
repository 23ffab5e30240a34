/*
 * Stores login values as key-value pairs in one properties file under the external storage root
 * and reads them back. Each write loads the whole file, changes one key and saves it again, and
 * each read loads the file again instead of caching it. Both public methods are synchronized on
 * the class, so calls within the process run one at a time.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.os.Environment;

import com.ellaza.meldeza.launcher.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Login data kept in a properties file on the shared storage, so the user stays logged in when
 * the app is reinstalled.
 */
public class PropertiesUtil {
	private static final String TAG = "PropertiesUtil";
	private static final String FILE_NAME = "MeldeZa/login.properties";

	private static File getFile(Context context) {
		// The context is not used; the path depends only on the external storage root.
		return new File(Environment.getExternalStorageDirectory(), FILE_NAME);
	}

	private static Properties load(File file) {
		Properties properties = new Properties();
		// A missing or unreadable file yields empty properties, so a lookup then returns null.
		if (file.exists()) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				LogManager.e(TAG, "read failed: " + e.getMessage());
			}
		}
		return properties;
	}

	public static synchronized void addProperties(Context context, String key, String value) {
		File file = getFile(context);
		Properties properties = load(file);
		// A null value removes the key instead of storing it.
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
		// Creates the folder on the first write; if it already exists, nothing changes.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LogManager.e(TAG, "write failed: " + e.getMessage());
		}
	}

	/** The stored value, or null. */
	public static synchronized String getProperties(Context context, String key) {
		return load(getFile(context)).getProperty(key);
	}
}
