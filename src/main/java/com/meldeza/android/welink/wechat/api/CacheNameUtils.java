package com.meldeza.android.welink.wechat.api;

import java.security.MessageDigest;

/**
 * File names for cached downloads: the MD5 of the URL in hex, so one URL always maps to one file.
 */
public class CacheNameUtils {

	public static String getCacheFileName(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
