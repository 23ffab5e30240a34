/*
 * Mirrors one contact or group entry of a server reply, keeping the raw head image path next to
 * the absolute URL. Group members arrive as a list. setMemberList also keeps a second view of the
 * same members: a map keyed by user name, so one member can be looked up directly. That map is
 * rebuilt only by setMemberList, so adding to the list returned by getMemberList does not update
 * it.
 */
package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A contact or group as the web WeChat server describes it. Group user names start with "@@".
 */
public class ContactItem {
	private String userName;
	private String nickName;
	private String remarkName;
	private String headImgUrl;
	/** The head image path as the server sent it, before it is made absolute. */
	private String avatarSource;
	private int contactFlag;
	private int verifyFlag;
	private int statues;
	private String chatroomId;
	/**
	 * The list and the map start empty and agree with each other; they are replaced together only
	 * through setMemberList.
	 */
	private List<MemberBean> memberList = new ArrayList<MemberBean>();
	private Map<String, MemberBean> memberMap = new HashMap<String, MemberBean>();
	private int index;
	private boolean updated;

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

	public String getAvatarSource() {
		return avatarSource;
	}

	public void setAvatarSource(String avatarSource) {
		this.avatarSource = avatarSource;
	}

	public int getContactFlag() {
		return contactFlag;
	}

	public void setContactFlag(int contactFlag) {
		this.contactFlag = contactFlag;
	}

	public void setVerifyFlag(int verifyFlag) {
		this.verifyFlag = verifyFlag;
	}

	public int getStatues() {
		return statues;
	}

	public void setStatues(int statues) {
		this.statues = statues;
	}

	public String getChatroomId() {
		return chatroomId;
	}

	public void setChatroomId(String chatroomId) {
		this.chatroomId = chatroomId;
	}

	public List<MemberBean> getMemberList() {
		return memberList;
	}

	/** Also rebuilds the member map, keyed by member user name. */
	public void setMemberList(List<MemberBean> memberList) {
		this.memberList = memberList;
		// A fresh map is built rather than the old one cleared, so a map that a caller got earlier
		// from getMemberMap keeps the old members.
		memberMap = new HashMap<String, MemberBean>();
		// A null list leaves the map empty rather than null, while getMemberList then returns
		// null.
		if (memberList != null) {
			for (MemberBean bean : memberList) {
				// Members with the same user name overwrite each other in the map, so the last one
				// wins while the list keeps both. A member with a null name goes under the
				// HashMap's null key.
				memberMap.put(bean.getUserName(), bean);
			}
		}
	}

	public Map<String, MemberBean> getMemberMap() {
		return memberMap;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setUpdated(boolean updated) {
		this.updated = updated;
	}

	@Override
	public String toString() {
		// Prints the member count, 0 for a null list, instead of the members themselves.
		return "ContactItem{userName=" + userName + ", nickName=" + nickName + ", contactFlag=" + contactFlag
				+ ", chatroomId=" + chatroomId + ", members=" + (memberList == null ? 0 : memberList.size()) + "}";
	}
}
