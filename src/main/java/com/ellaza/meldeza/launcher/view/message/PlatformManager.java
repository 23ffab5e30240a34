package com.ellaza.meldeza.launcher.view.message;

import android.content.Context;

import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.meldeza.android.welink.wechat.model.ContactInfo;

/**
 * Entry to the message platforms (only WeChat, platform 0, exists): the WeChat client, the
 * message actions and the listeners of the message views. Built with the activity's context by
 * its first caller.
 */
public class PlatformManager {
	public static final int PLATFORM_WECHAT = 0;

	private static volatile PlatformManager sInstance;

	private final MessageListenerManager mMessageListenerManager;
	private final ActionManager mInterceptManager;
	private final WebWXPlatform mWebWXPlatform;

	private PlatformManager(Context context) {
		mMessageListenerManager = new MessageListenerManager();
		mInterceptManager = new ActionManager(context);
		mWebWXPlatform = new WebWXPlatform(context, this);
	}

	public static PlatformManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (PlatformManager.class) {
				if (sInstance == null) {
					sInstance = new PlatformManager(context);
				}
			}
		}
		return sInstance;
	}

	public MessageListenerManager getMessageListenerManager() {
		return mMessageListenerManager;
	}

	/** The message actions and the conversation list. */
	public ActionManager getInterceptManager() {
		return mInterceptManager;
	}

	public WebWXPlatform getWebWXPlatform() {
		return mWebWXPlatform;
	}

	public ContactInfo getUserInfoByUserName(String userName) {
		return mWebWXPlatform.getUserInfoByUserName(userName);
	}

	public boolean isLogin(int platform) {
		return platform == PLATFORM_WECHAT && mWebWXPlatform.isLogin();
	}

	public void logout(int platform) {
		if (platform == PLATFORM_WECHAT) {
			mWebWXPlatform.logout();
		}
	}

	public void sendMessage(WeMessage wMessage, MessageAction.SendCallback callback) {
		mInterceptManager.send(wMessage, callback);
	}
}
