package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.model.LocMsgBean;

/**
 * Reads the location XML of a location message:
 * &lt;msg&gt;&lt;location x="lat" y="lng" scale="16" label="address" poiname="place" .../&gt;&lt;/msg&gt;.
 * The XML may arrive HTML-escaped. Missing attributes stay empty or 0.
 */
public class LocationParser {

	public static LocMsgBean parse(String xml) {
		LocMsgBean bean = new LocMsgBean();
		if (TextUtils.isEmpty(xml)) {
			return bean;
		}
		String text = xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("<br/>", "");
		String location = WeChatTextUtils.matchFirst(text, "(<location[^>]*>)");
		bean.setX(toDouble(attr(location, "x")));
		bean.setY(toDouble(attr(location, "y")));
		bean.setScale((int) toDouble(attr(location, "scale")));
		bean.setLabel(unescape(attr(location, "label")));
		bean.setPoiname(unescape(attr(location, "poiname")));
		return bean;
	}

	private static String attr(String tag, String name) {
		return WeChatTextUtils.matchFirst(tag, "\\s" + name + "=\"([^\"]*)\"");
	}

	private static String unescape(String s) {
		return s.replace("&amp;", "&").replace("&#39;", "'");
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
