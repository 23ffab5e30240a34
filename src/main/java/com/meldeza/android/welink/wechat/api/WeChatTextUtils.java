package com.meldeza.android.welink.wechat.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers and the marks that identify message kinds in web WeChat content.
 */
public class WeChatTextUtils {
	/** Location messages carry "coord=lat,lng" at the end of their Url. */
	public static final String LOCATION_URL_MARK = "coord=";
	/** System message when the own account was removed from a group. */
	public static final String KICK_OUT_MARK = "移出群聊";
	/** System message when a friend requires verification (the own account was removed). */
	public static final String VERIFY_MARK = "开启了朋友验证";
	/** System message when the own account joined or was invited to a group. */
	public static final String JOIN_GROUP_MARK = "加入了群聊";

	/** Group 1 of the first match of regex in s, or "" when nothing matches. */
	public static String matchFirst(String s, String regex) {
		if (s == null) {
			return "";
		}
		Matcher matcher = Pattern.compile(regex, Pattern.DOTALL).matcher(s);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return "";
	}
}
