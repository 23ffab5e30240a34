package com.ellaza.meldeza.launcher.bean;

import java.util.ArrayList;

/**
 * Reply of the WeChat friend search by voice (parsed with Gson): the friends whose names match,
 * best first.
 */
public class WechatSearchBean {
	private int status;
	private ArrayList<WeChatDate> data;

	public int getStatus() {
		return status;
	}

	public ArrayList<WeChatDate> getData() {
		return data;
	}

	public static class WeChatDate {
		private String userName;
		private String nickName;

		public String getUserName() {
			return userName;
		}

		public String getNickName() {
			return nickName;
		}
	}
}
