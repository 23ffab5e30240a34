package com.ellaza.meldeza.launcher.manager;

import android.text.TextUtils;

import com.ellaza.meldeza.launcher.MainApplication;

import java.io.File;

/**
 * Files of downloaded voice messages: absolute paths as they are, other names in the app's cache
 * folder.
 */
public class CacheManager {

	public static File getFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		return new File(MainApplication.getInstance().getCacheDir(), path);
	}

	public static boolean delete(File file) {
		return file != null && file.exists() && file.delete();
	}
}
