package com.ellaza.meldeza.launcher.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the news pages: the channel cache file and publication dates.
 */
public class newsTool {
	/** Days the cached channel list stays fresh. */
	public static final int UPDATE_PERIOD = 1;

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	public static void toFile(String content, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/** The file's text, or "" when it cannot be read. */
	public static String toString(File file) {
		if (file == null || !file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Display form "MM-dd HH:mm" of a date given as text or as epoch milliseconds; other text is
	 * returned as it is.
	 */
	public static String parseDateTime(String dateTime) {
		if (dateTime == null) {
			return "";
		}
		String text = dateTime.trim();
		SimpleDateFormat out = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		if (text.matches("\\d{10,13}")) {
			long time = Long.parseLong(text);
			if (text.length() == 10) {
				time *= 1000;
			}
			return out.format(new Date(time));
		}
		for (String pattern : DATE_PATTERNS) {
			try {
				Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
				return out.format(date);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return text;
	}
}
