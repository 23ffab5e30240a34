/*
 * Carries one received message in the app's own form. Fields for every message kind sit side by
 * side: text, link, a Point with place name and address, and voice length and raw bytes. Nothing
 * here clears the fields that a given type does not use, so a reader must go by getType, and
 * unused fields stay null or 0.
 */
package com.meldeza.android.welink.wechat.model;

import android.graphics.Point;

/**
 * A received message as handed to the app (event 9): type 1 text, 2 voice, 3 location.
 */
public class MsgInfo {
	private int type;
	private String msgId;
	private String fromUserName;
	private String toUserName;
	/** In groups, the member who sent the message. */
	private String sayUserName;
	private String content;
	private String url;
	/**
	 * Being an android.graphics.Point, the position is held in whole numbers; any scaling from
	 * degrees is left to whoever fills it.
	 */
	private Point point;
	private String poiname;
	private String address;
	/**
	 * A long, like GroupItem's createTime, so that value can be copied across without narrowing.
	 */
	private long createTime;
	private int voiceLength;
	/**
	 * getByteData and setByteData pass the array itself, not a copy, so changing the array after
	 * either call changes what this object holds.
	 */
	private byte[] byteData;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public String getSayUserName() {
		return sayUserName;
	}

	public void setSayUserName(String sayUserName) {
		this.sayUserName = sayUserName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public String getPoiname() {
		return poiname;
	}

	public void setPoiname(String poiname) {
		this.poiname = poiname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public byte[] getByteData() {
		return byteData;
	}

	public void setByteData(byte[] byteData) {
		this.byteData = byteData;
	}

	@Override
	public String toString() {
		// Leaves out createTime, voiceLength and byteData, so raw voice bytes never end up in the
		// printed text.
		return "MsgInfo{type=" + type + ", msgId=" + msgId + ", from=" + fromUserName + ", to=" + toUserName
				+ ", say=" + sayUserName + ", content=" + content + ", url=" + url + ", point=" + point
				+ ", poiname=" + poiname + ", address=" + address + "}";
	}
}
