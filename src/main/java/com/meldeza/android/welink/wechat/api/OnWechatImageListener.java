package com.meldeza.android.welink.wechat.api;

/**
 * Result of WechatManager.getImageByUrl: 1 with the image bytes, 2 with null on failure.
 */
public interface OnWechatImageListener {

	void onWeChatData(int status, Object data);
}
