/*
 * Handles the answer to a batch group-detail request on the api's single worker thread. Each
 * returned group whose member list looks loaded is stored in the shared contact map. Any other
 * returned name is dropped from the contact map, the recent list and the group set. The whole
 * contact list is then reported again. Every page of one getGroupContacts call shares this
 * callback, so each answer is merged into the api's maps on its own. A failed request reports
 * event 21 while the api is running.
 */
package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.BatchContactResult;
import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.List;

import org.json.JSONObject;

class GetAllContactsCallback implements HttpCallback {
    final WeChatApi api;
    final OnWechatLifeListener listener;

    GetAllContactsCallback(WeChatApi api, OnWechatLifeListener listener) {
        this.api = api;
        this.listener = listener;
    }

    @Override
    public void onFail(final Exception exception) {
      if (WechatLog.isEnabled())
        WechatLog.errorWithDefaultTag("getGroupContact onFail = " + exception.getLocalizedMessage());
      if(api.isRunning)
        listener.onWeChatData(21, exception);
    }

    @Override
    public void onSuccess(final Object data) {
       // Parsing and merging are moved to the api's single-thread executor, so they run one after
       // another with the other contact and sync work submitted there.
       api.executorService.submit(new Runnable() {
    		@Override
    		public void run() {
    			Thread.currentThread().setName("welinklauncher_wxSDKGetAllContactSuccess");
                if(WechatLog.isEnabled())
                WechatLog.errorWithDefaultTag("getGroupContact onSuccess = " + data);

                if(api.isRunning){

    				BatchContactResult group  = ResponseParser.parseBatchContactResponse((JSONObject) data);

    		        int code = group.getBaseResponse().getRet();
    				// handleErrorCode returns true when the session is lost; then nothing is
    				// merged and no list is sent.
    				if(!api.handleErrorCode(code, listener))
    				{

    		            if(group.getContactList() != null && !group.getContactList().isEmpty()){
    		                List<ContactItem> localList = group.getContactList();
    		                if(WechatLog.isEnabled())
    				        WechatLog.error(api.TAG, "getAllContact - onSuccess() --> contactList = ["
    		                    + localList.size() + "]");
    		                for (ContactItem ContactItem : localList) {
    				        WechatLog.error(api.TAG, "getAllContact - onSuccess() --> WeChatContacts = ["
    		                    + ContactItem.toString());

    		                String key = ContactItem.getUserName();
    		                // A group is kept only if its name starts with "@@", it lists at least
    		                // two members, and its first member's name starts with "@". For
    		                // example, a group returned with a single member, or a plain contact,
    		                // takes the else branch and is removed from all three collections.
    		                if(key.startsWith("@@") && ContactItem.getMemberList() != null && !ContactItem.getMemberList().isEmpty() && ContactItem.getMemberList().size() >= 2
    		                			&& ((MemberBean) ContactItem.getMemberList().get(0)).getUserName().startsWith("@"))
    		                {
                  		 // The batch answer may carry no avatar source; in that case the value of
                  		 // the entry already stored under the same key is copied over before that
                  		 // entry is replaced.
                  		 if (TextUtils.isEmpty(ContactItem.getAvatarSource()) && api.contacts != null && api.contacts.size() > 0) {
                    			ContactItem fromInitContact = api.contacts.get(key);
                    			if (fromInitContact != null) {
                    			  String fromInitAvartSource = fromInitContact.getAvatarSource();
                    			  ContactItem.setAvatarSource(fromInitAvartSource);
                    			}
                    		 }
    				       if(WechatLog.isEnabled())
    					      WechatLog.error(api.TAG, "onSuccess() --> data = [" + data + "]");
    		                    api.contacts.put(key, ContactItem);
    		                }else{
    		                		api.contacts.remove(key);
    		                		api.recentContacts.remove(key);
    		                    api.groupUserNames.remove(key);
    		                }
    			              }
    				        }
    		            // Sent after every answer that was not a session error, even when the
    		            // contact list was empty, so the listener gets the current map each time.
    		            api.notifyRecentContacts(listener);
    				}
                }
    		}
    	});
	 }
}
