/*
 * Holds one parsed sync reply as plain fields: the sync key for the next round, the added
 * messages, the changed and removed contacts, and the own profile. Each count sits beside its list
 * and is set on its own. Nothing here keeps a count equal to its list's size, so a reader has to
 * choose which of the two to trust.
 */
package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed webwxsync reply: new messages, changed and deleted contacts, the own profile.
 */
public class AccountState {
	private BindInfo baseResponse;
	/**
	 * Starts as an empty SyncKey rather than null, so a reply that never sets one still yields a
	 * key with no pairs.
	 */
	private SyncKey syncKey = new SyncKey();
	private int addMsgCount;
	/**
	 * The three lists start empty, not null, so callers can iterate them when a reply leaves them
	 * unset; a setter can still put null back.
	 */
	private List<GroupItem> addMsgList = new ArrayList<GroupItem>();
	private int modContactCount;
	private List<ContactItem> modContactList = new ArrayList<ContactItem>();
	private int delContactCount;
	private List<ContactItem> delContactList = new ArrayList<ContactItem>();
	/**
	 * Null until set; unlike the lists it has no empty default.
	 */
	private ContactItem profile;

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

	public int getAddMsgCount() {
		return addMsgCount;
	}

	public void setAddMsgCount(int addMsgCount) {
		this.addMsgCount = addMsgCount;
	}

	public List<GroupItem> getAddMsgList() {
		return addMsgList;
	}

	public void setAddMsgList(List<GroupItem> addMsgList) {
		this.addMsgList = addMsgList;
	}

	public int getModContactCount() {
		return modContactCount;
	}

	public void setModContactCount(int modContactCount) {
		this.modContactCount = modContactCount;
	}

	public List<ContactItem> getModContactList() {
		return modContactList;
	}

	public void setModContactList(List<ContactItem> modContactList) {
		this.modContactList = modContactList;
	}

	public int getDelContactCount() {
		return delContactCount;
	}

	public void setDelContactCount(int delContactCount) {
		this.delContactCount = delContactCount;
	}

	public List<ContactItem> getDelContactList() {
		return delContactList;
	}

	public void setDelContactList(List<ContactItem> delContactList) {
		this.delContactList = delContactList;
	}

	public ContactItem getProfile() {
		return profile;
	}

	public void setProfile(ContactItem profile) {
		this.profile = profile;
	}
}
