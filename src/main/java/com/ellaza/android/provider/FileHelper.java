package com.ellaza.android.provider;

import java.io.File;

/** Temporary files of the framework, kept in one folder under java.io.tmpdir. */
public class FileHelper {
	private static final String TEMP_DIR = "ellaza_tmp";

	/** Deletes the temporary files. */
	public static void deleteFile() {
		File dir = new File(System.getProperty("java.io.tmpdir"), TEMP_DIR);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
