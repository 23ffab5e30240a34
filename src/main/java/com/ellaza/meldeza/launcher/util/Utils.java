package com.ellaza.meldeza.launcher.util;

import com.ellaza.meldeza.launcher.view.navi.utils.Tools;

import java.util.Map;
import java.util.TreeMap;

/**
 * Launcher utilities; the date, id and query helpers are the navi Tools ones.
 */
public class Utils extends Tools {

	/**
	 * key1=value1&key2=value2 in key order; a TreeMap is already sorted.
	 */
	public static String sortTreeMapToQueryString(Map<String, String> params) {
		Map<String, String> sorted = params instanceof TreeMap ? params : new TreeMap<String, String>(params);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}
}
