/*
 * Holds one group member: user name, nickname, display name, head image URL and chatroom id.
 * ContactInfo, which is Serializable, holds MemberBean values in its member map, so any field
 * added here must be serializable too.
 */
package com.meldeza.android.welink.wechat.model;

/**
 * One member of a group chat.
 */
public class MemberBean implements java.io.Serializable {
	/**
	 * ContactItem.setMemberList files the member under this name, so two members that share it
	 * collide there.
	 */
	private String userName;
	private String nickName;
	private String displayName;
	private String headUrl;
	private String chatroomId;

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

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getChatroomId() {
		return chatroomId;
	}

	public void setChatroomId(String chatroomId) {
		this.chatroomId = chatroomId;
	}

	@Override
	public String toString() {
		return "MemberBean{userName=" + userName + ", nickName=" + nickName + ", chatroomId=" + chatroomId + "}";
	}
}
