/*
 * Holds the contact list returned by a batch contact lookup, together with its status block.
 */
package com.meldeza.android.welink.wechat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed webwxbatchgetcontact reply.
 */
public class BatchContactResult {
	private BindInfo baseResponse;
	private List<ContactItem> contactList = new ArrayList<ContactItem>();

	public BindInfo getBaseResponse() {
		return baseResponse;
	}

	public void setBaseResponse(BindInfo baseResponse) {
		this.baseResponse = baseResponse;
	}

	public List<ContactItem> getContactList() {
		return contactList;
	}

	public void setContactList(List<ContactItem> contactList) {
		this.contactList = contactList;
	}

	@Override
	public String toString() {
		// Prints ret as "null" when no status block was set, so logging a half-filled result does
		// not throw.
		return "BatchContactResult{ret=" + (baseResponse == null ? "null" : baseResponse.getRet()) + ", contacts=" + contactList + "}";
	}
}
