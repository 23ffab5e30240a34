/*
 * Carries a contact or group in the form the app keeps: names, head image URL, a mute flag, a
 * position index and a map of group members. Because it is Serializable, every field must be
 * serializable as well, the member map and its MemberBean values included.
 */
package com.meldeza.android.welink.wechat.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A contact or group as the app shows it. Built from a ContactItem by ContactConverter.
 */
public class ContactInfo implements Serializable {
	private String userName;
	private String nickName;
	private String remarkName;
	private String headImgUrl;
	private boolean muted;
	private int index;
	/**
	 * Starts empty, so a plain contact reports no members rather than null.
	 */
	private HashMap<String, MemberBean> memberMaps = new HashMap<String, MemberBean>();

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRemarkName() {
		return remarkName;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isGroup() {
		// A group is told apart only by the "@@" prefix of its user name, and a null name counts
		// as not a group; for example "@@abc" is a group and "@abc" is not.
		return userName != null && userName.startsWith("@@");
	}

	public HashMap<String, MemberBean> getMemberMaps() {
		return memberMaps;
	}

	public void setMemberMaps(HashMap<String, MemberBean> memberMaps) {
		this.memberMaps = memberMaps;
	}

	@Override
	public String toString() {
		return "ContactInfo{userName=" + userName + ", nickName=" + nickName + ", muted=" + muted + ", index=" + index + "}";
	}
}
