package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

/**
 * URL templates of the web WeChat protocol. The login host is fixed; every other request goes to
 * the base URL taken from the redirect_uri of the login poll (or restored from the preferences).
 * Placeholders in braces are filled in by the callers.
 */
public class WeChatUrlConfig {
	private static final String LOGIN_HOST = "https://login.weixin.qq.com";
	private static final String APP_ID = "wx782c26e4c19acffb";
	private static final String CGI = "/cgi-bin/mmwebwx-bin";

	private static class InstanceHolder {
		private static final WeChatUrlConfig INSTANCE = new WeChatUrlConfig();
	}

	public static WeChatUrlConfig getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private volatile String mBaseUrl = "";

	private WeChatUrlConfig() {
	}

	/** scheme://host of the WeChat server for this login, e.g. https://wx.qq.com. */
	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		mBaseUrl = baseUrl == null ? "" : baseUrl;
	}

	/** Prefix for the relative paths that messages carry. */
	public String getHost() {
		return mBaseUrl;
	}

	/** {ts} */
	public String getUuidUrl() {
		return LOGIN_HOST + "/jslogin?appid=" + APP_ID + "&fun=new&lang=zh_CN&_={ts}";
	}

	/** {uuid} */
	public String getQrCodeUrl() {
		return LOGIN_HOST + "/qrcode/{uuid}";
	}

	/** {uuid} {tip} {r} {ts}; tip is 1 until the phone has scanned. */
	public String getLoginCheckUrl() {
		return LOGIN_HOST + CGI + "/login?loginicon=true&uuid={uuid}&tip={tip}&r={r}&_={ts}";
	}

	/** {r} {pass_ticket} */
	public String getInitUrl() {
		return mBaseUrl + CGI + "/webwxinit?r={r}&pass_ticket={pass_ticket}";
	}

	/** {pass_ticket} */
	public String getStatusNotifyUrl() {
		return mBaseUrl + CGI + "/webwxstatusnotify?lang=zh_CN&pass_ticket={pass_ticket}";
	}

	/** {r} {skey} {sid} {uin} {deviceid} {synckey} {ts} */
	public String getSyncCheckUrl() {
		return getSyncHost() + CGI + "/synccheck?r={r}&skey={skey}&sid={sid}&uin={uin}&deviceid={deviceid}&synckey={synckey}&_={ts}";
	}

	/** {sid} {skey} {pass_ticket} */
	public String getSyncUrl() {
		return mBaseUrl + CGI + "/webwxsync?sid={sid}&skey={skey}&pass_ticket={pass_ticket}";
	}

	/** {pass_ticket} {skey} {r} */
	public String getContactUrl() {
		return mBaseUrl + CGI + "/webwxgetcontact?pass_ticket={pass_ticket}&skey={skey}&r={r}";
	}

	/** {r} {pass_ticket} */
	public String getBatchContactUrl() {
		return mBaseUrl + CGI + "/webwxbatchgetcontact?type=ex&r={r}&pass_ticket={pass_ticket}";
	}

	/** {skey} */
	public String getSendMsgUrl() {
		return mBaseUrl + CGI + "/webwxsendmsg?lang=zh_CN&skey={skey}";
	}

	/** {pass_ticket} */
	public String getSendLocationUrl() {
		return mBaseUrl + CGI + "/webwxsendmsg?lang=zh_CN&pass_ticket={pass_ticket}";
	}

	/** {msgid} {skey} */
	public String getVoiceUrl() {
		return mBaseUrl + CGI + "/webwxgetvoice?msgid={msgid}&skey={skey}";
	}

	/** {skey} */
	public String getLogoutUrl() {
		return mBaseUrl + CGI + "/webwxlogout?redirect=1&type=0&skey={skey}";
	}

	/** {username} {chatroomid} {skey} */
	public String getMemberHeadUrl() {
		return mBaseUrl + CGI + "/webwxgeticon?username={username}&chatroomid={chatroomid}&skey={skey}";
	}

	/**
	 * The sync check goes to the push host of the WeChat server ("webpush." before the host name);
	 * any other host, such as a local one, serves it itself.
	 */
	private String getSyncHost() {
		if (TextUtils.isEmpty(mBaseUrl)) {
			return mBaseUrl;
		}
		int start = mBaseUrl.indexOf("//") + 2;
		String host = mBaseUrl.substring(start);
		if (host.endsWith("qq.com") && !host.startsWith("webpush.")) {
			return mBaseUrl.substring(0, start) + "webpush." + host;
		}
		return mBaseUrl;
	}
}
