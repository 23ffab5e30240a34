/*
 * Pulls the retcode and selector numbers out of a synccheck reply with two regular expressions and
 * keeps them as strings.
 */
package com.meldeza.android.welink.wechat.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The synccheck reply: window.synccheck={retcode:"0",selector:"2"}.
 */
public class SyncCheckResult {
	/**
	 * Both patterns need the value in double quotes and made of digits only, so an unquoted
	 * retcode:0 or a negative value does not match.
	 */
	private static final Pattern RETCODE = Pattern.compile("retcode\\s*:\\s*\"(\\d+)\"");
	private static final Pattern SELECTOR = Pattern.compile("selector\\s*:\\s*\"(\\d+)\"");

	private String retcode;
	private String selector;

	/** Text without a retcode gives retcode "-1" and selector "0". */
	public static SyncCheckResult parse(String text) {
		SyncCheckResult result = new SyncCheckResult();
		// The defaults are set before any check, so a null input or a reply without a matching
		// retcode returns "-1" and "0".
		result.retcode = "-1";
		result.selector = "0";
		if (text == null) {
			return result;
		}
		Matcher m = RETCODE.matcher(text);
		if (!m.find()) {
			return result;
		}
		result.retcode = m.group(1);
		Matcher s = SELECTOR.matcher(text);
		// The selector is searched for across the whole text, not only after the retcode, so
		// either order works. For example, {retcode:"1101",selector:"0"} gives "1101" and "0",
		// while a retcode with no selector keeps "0".
		result.selector = s.find() ? s.group(1) : "0";
		return result;
	}

	public String getRetcode() {
		return retcode;
	}

	public String getSelector() {
		return selector;
	}

	@Override
	public String toString() {
		return "SyncCheckResult{retcode=" + retcode + ", selector=" + selector + "}";
	}
}
