/*
 * Holds the parsed first reply of a session: the status block, the initial sync key, the skey, the
 * own user, the starting contacts, and chatSet as text.
 */
package com.meldeza.android.welink.wechat.model;

import java.util.List;

/**
 * The parsed webwxinit reply.
 */
public class WebWxInitBean {
	private BindInfo baseResponse;
	/**
	 * Unlike in AccountState, syncKey and contactList start as null, so callers must check them
	 * when the reply may have left them unset.
	 */
	private SyncKey syncKey;
	private String skey;
	private ContactItem user;
	private List<ContactItem> contactList;
	private String chatSet;

	public BindInfo getBaseResponse() {
		return baseResponse;
	}

	public void setBaseResponse(BindInfo baseResponse) {
		this.baseResponse = baseResponse;
	}

	public SyncKey getSyncKey() {
		return syncKey;
	}

	public void setSyncKey(SyncKey syncKey) {
		this.syncKey = syncKey;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public ContactItem getUser() {
		return user;
	}

	public void setUser(ContactItem user) {
		this.user = user;
	}

	public List<ContactItem> getContactList() {
		return contactList;
	}

	public void setContactList(List<ContactItem> contactList) {
		this.contactList = contactList;
	}

	public String getChatSet() {
		return chatSet;
	}

	public void setChatSet(String chatSet) {
		this.chatSet = chatSet;
	}

	@Override
	public String toString() {
		// Prints only the number of contacts, 0 for a null list, and ret, or "null" when no status
		// block was set.
		return "WebWxInitBean{ret=" + (baseResponse == null ? "null" : baseResponse.getRet()) + ", user=" + user
				+ ", contacts=" + (contactList == null ? 0 : contactList.size()) + ", chatSet=" + chatSet + "}";
	}
}
