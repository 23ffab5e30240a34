package com.meldeza.android.welink.wechat.http;

import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.SyncKey;
import com.meldeza.android.welink.wechat.model.WebWxInitBean;

import java.util.Random;

/**
 * Session values of the current web WeChat login, shared by WeChatApi and HttpDispatcher.
 */
public class WeChatVerifyData {
	public static String uuid = "";
	public static String redirectUri = "";
	public static String skey = "";
	public static String sid = "";
	public static String uin = "";
	public static String passTicket = "";
	/** "e" and 15 random digits, as the web client sends it. */
	public static String deviceId = newDeviceId();
	public static SyncKey syncKey;
	public static ContactItem user;
	public static WebWxInitBean webWxInitBean;

	private static String newDeviceId() {
		Random random = new Random();
		StringBuilder sb = new StringBuilder("e");
		for (int i = 0; i < 15; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Forgets the login; a new device id is made for the next one. */
	public static void reset() {
		uuid = "";
		redirectUri = "";
		skey = "";
		sid = "";
		uin = "";
		passTicket = "";
		deviceId = newDeviceId();
		syncKey = null;
		user = null;
		webWxInitBean = null;
	}
}
