/*
 * Holds one message entry of a sync reply: sender and receiver names, the message type with its
 * sub and app types, the content in two forms, a link, status-notify fields and voice details. It
 * is a plain holder with no checks. Every field keeps whatever was put in, and unset ints read 0
 * while unset strings read null.
 */
package com.meldeza.android.welink.wechat.model;

/**
 * One entry of AddMsgList in a webwxsync reply.
 */
public class GroupItem {
	/**
	 * The message id is kept as text, so two ids must be compared with equals and not with ==.
	 */
	private String msgId;
	private String fromUserName;
	private String toUserName;
	private int msgType;
	private int subMsgType;
	private int appMsgType;
	private String content;
	private String oriContent;
	private String url;
	private int statusNotifyCode;
	private String statusNotifyUserName;
	/**
	 * Held as a long, unlike the int fields, so values above 2147483647 are kept whole.
	 */
	private long createTime;
	private int voiceLength;
	private String voiceUrl;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFromUserName() {
		return fromUserName;
	}

	public void setFromUserName(String fromUserName) {
		this.fromUserName = fromUserName;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getSubMsgType() {
		return subMsgType;
	}

	public void setSubMsgType(int subMsgType) {
		this.subMsgType = subMsgType;
	}

	public int getAppMsgType() {
		return appMsgType;
	}

	public void setAppMsgType(int appMsgType) {
		this.appMsgType = appMsgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOriContent() {
		return oriContent;
	}

	public void setOriContent(String oriContent) {
		this.oriContent = oriContent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatusNotifyCode() {
		return statusNotifyCode;
	}

	public void setStatusNotifyCode(int statusNotifyCode) {
		this.statusNotifyCode = statusNotifyCode;
	}

	public String getStatusNotifyUserName() {
		return statusNotifyUserName;
	}

	public void setStatusNotifyUserName(String statusNotifyUserName) {
		this.statusNotifyUserName = statusNotifyUserName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	@Override
	public String toString() {
		// Prints the content but leaves out oriContent, url, the voice fields and the
		// status-notify fields, to keep a log line short.
		return "GroupItem{msgId=" + msgId + ", from=" + fromUserName + ", to=" + toUserName + ", msgType=" + msgType
				+ ", subMsgType=" + subMsgType + ", content=" + content + "}";
	}
}
