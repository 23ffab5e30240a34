/*
 * Handles the full contact list that initWechat requests after login. The session check runs on
 * the calling thread, and the merge runs on the api's executor. Valid contacts are stored in the
 * shared map and group names are recorded, while invalid ones go into the removed set that
 * handleStatusNotify consults later. After the merge, the recent list is reported and details are
 * requested for every known group.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.http.WeChatVerifyData;
import com.meldeza.android.welink.wechat.model.BindInfo;
import com.meldeza.android.welink.wechat.model.ContactItem;

import java.util.ArrayList;

import org.json.JSONObject;

class GetContactsCallback implements HttpCallback {
	final WeChatApi api;
	final OnWechatLifeListener listener;

	GetContactsCallback(WeChatApi api, OnWechatLifeListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onSuccess(final Object data) {
		final JSONObject json = (JSONObject) data;
		JSONObject obj = json.optJSONObject("BaseResponse");
		BindInfo bindInfo = ResponseParser.parseBaseResponse(obj);
		int code = bindInfo.getRet();
		// A lost session stops here, before any work is submitted.
		if(!api.handleErrorCode(code, listener))
    {
			if (api.isRunning) {
    			api.executorService.submit(new Runnable() {
    				@Override
    				public void run() {
           		Thread.currentThread().setName("welinklauncher_wxSDKGetContactsSuccess");
            	ArrayList<ContactItem> contactList = ResponseParser.parseContactList(json
            			.optJSONArray("MemberList"));
            	// The merge needs webWxInitBean because the account's own entry is taken out of
            	// the map afterwards using its user name.
            	if (contactList != null && !contactList.isEmpty() && WeChatVerifyData.webWxInitBean != null) {
            		for (final ContactItem ContactItem : contactList) {
            			if (ContactConverter.isValidContact(ContactItem.getContactFlag(),ContactItem.getUserName())) {
            				final String username = ContactItem
            						.getUserName();
            				api.contacts.put(username, ContactItem);
            				if (username.startsWith("@@")) {
            					if (!api.groupUserNames.contains(username)) {
            						api.groupUserNames.add(ContactItem.getUserName());
            					}
            				}
            			} else {
            				// Names recorded here are skipped once, and then forgotten, when
            				// handleStatusNotify builds the recent list.
            				api.removedContacts.add(ContactItem.getUserName());
            			}
            		}
                // The logged-in account's own entry is removed so it is not listed among its
                // contacts.
                api.contacts.remove(WeChatVerifyData.webWxInitBean.getUser().getUserName());
            		if(WechatLog.isEnabled())
                	WechatLog.error(api.TAG, "onGetCoontacts() called with: 全部联系人总数为 = [" + api.contacts.size() + "]");
                }
                api.notifyRecentContacts(listener);
                // Group names are joined with commas, for example "@@a,@@b,", and the trailing
                // comma is removed. getGroupContacts then splits the string and sends it in pages
                // of 50.
                if(!api.groupUserNames.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    for (String groupName : api.groupUserNames) {
                        sb.append(groupName).append(",");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                    api.getGroupContacts(listener, sb.toString());
                }
    				}
    			});
      }
      
		}
	}

	@Override
	public void onFail(final Exception exception) {
		// Failures are only logged: no event reaches the listener and no retry is made.
		WechatLog.errorWithDefaultTag("getContacts onFail = "
				+ exception.getLocalizedMessage());
	}

}
