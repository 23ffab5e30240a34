package com.ellaza.meldeza.launcher.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * Text helpers for messages.
 */
public class StringUtil {

	/**
	 * Spoken form of a WeChat message that starts with a mention: "@name text" becomes
	 * "@了name，说，text" without the at sign.
	 */
	public static String aiteFormat(Context context, String content) {
		if (content == null || !content.startsWith("@")) {
			return content;
		}
		String body = content.substring(1);
		int end = -1;
		for (int i = 0; i < body.length(); i++) {
			char c = body.charAt(i);
			if (Character.isWhitespace(c) || c == '\u2005') {
				end = i;
				break;
			}
		}
		if (end < 0) {
			return "艾特了" + body;
		}
		String name = body.substring(0, end);
		String text = body.substring(end + 1).trim();
		return "艾特了" + name + "，说，" + text;
	}

	/**
	 * At most maxBytes bytes of the text (a Chinese character counts two), "..." added when cut.
	 */
	public static String subStringByBytes(String text, int maxBytes) {
		if (text == null) {
			return null;
		}
		try {
			if (text.getBytes("GBK").length <= maxBytes) {
				return text;
			}
			StringBuilder sb = new StringBuilder();
			int count = 0;
			for (int i = 0; i < text.length(); i++) {
				String ch = text.substring(i, i + 1);
				int len = ch.getBytes("GBK").length;
				if (count + len > maxBytes) {
					break;
				}
				count += len;
				sb.append(ch);
			}
			return sb.append("...").toString();
		} catch (UnsupportedEncodingException e) {
			return text.length() > maxBytes / 2 ? text.substring(0, maxBytes / 2) + "..." : text;
		}
	}
}
