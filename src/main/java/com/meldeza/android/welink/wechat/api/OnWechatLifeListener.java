package com.meldeza.android.welink.wechat.api;

/**
 * Events of the WeChat client.
 *
 * onWeChatAction asks the app whether a step may run: 1 any request, 2 request a QR uuid, 3 load
 * the QR image, 4 poll the scan result, 6 fetch the full contact list.
 *
 * onWeChatData codes: 2 QR image (byte[], or null while waiting), 3 confirmed, 4 scanned (avatar
 * byte[] or null), 5 QR expired, 7 error, 8 session expired, 9 messages (List of MsgInfo), 16/17
 * send failed/sent, 18/19 voice failed/loaded (MsgInfo), 20 contacts (HashMap of ContactInfo, or
 * one ContactInfo), 21 contact error, 23/24 logged in by QR/by saved session (own ContactInfo),
 * 25/32 logout done/failed, 33 removed from a group, 34 own profile changed, 35 login refused
 * (server message).
 */
public interface OnWechatLifeListener {

	boolean onWeChatAction(int action, Object extras);

	void onWeChatData(int status, Object data);

	/** Group navigation share results; see GroupShareClient for the codes. */
	void onGroupResponse(int status, Object data, String errorMsg);

	/**
	 * Device binding results: 4 QR bitmap (or null), 5 device messages, 6 device state, 8 bound
	 * user, 9 head image bytes (or null).
	 */
	void onDeviceResponse(int status, Object data);
}
