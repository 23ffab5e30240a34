/*
 * Handles the group detail fetched when a system message says the account joined a group. Groups
 * that pass the same loaded-members test as GetAllContactsCallback are stored in the api's contact
 * map, and others are dropped from the contact, recent and group collections. If the navigator's
 * current group is the joined one, it gets the refreshed entry together with the full map. This
 * work runs on the calling thread and does not check the api's running flag.
 */
package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.BatchContactResult;
import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.List;

import org.json.JSONObject;

class GroupJoinCallback implements HttpCallback{
  private String groupName;
  private OnWechatLifeListener listener;
  private WeChatApi api;

	GroupJoinCallback(WeChatApi api, OnWechatLifeListener listener, String groupName) {
	  this.api = api;
	  this.listener = listener;
	  this.groupName = groupName;
  }

  @Override
  public void onSuccess(final Object data) {
      JSONObject json = (JSONObject) data;
      BatchContactResult group = ResponseParser.parseBatchContactResponse(json);

      WechatLog.error(api.TAG, "[群组导航]----->handleGroupChat 加入群聊 mGroup[" + group);
      int code = group.getBaseResponse().getRet();
		// handleErrorCode returns true for a lost session; the contact lists and the navigator are
		// then left untouched.
		if(!api.handleErrorCode(code, listener))
		{
			String navGroupName = "";
      if(group.getContactList() != null && !group.getContactList().isEmpty()){
          //返回数据：群组联系人列表
      	  List<ContactItem> localList = group.getContactList();
      	  if(WechatLog.isEnabled())
          WechatLog.error(api.TAG, "handleGroupChat - onSuccess() --> contactList = ["
              + localList.size() + "]");
          for (ContactItem ContactItem : localList) {

          	String key = ContactItem.getUserName();
              // Kept only if the name starts with "@@" and there are at least two members, the
              // first of which starts with "@"; otherwise the name is purged from contacts, recent
              // and groups.
              if(key.startsWith("@@") && ContactItem.getMemberList() != null && !ContactItem.getMemberList().isEmpty() && ContactItem.getMemberList().size() >= 2
              			&& ((MemberBean) ContactItem.getMemberList().get(0)).getUserName().startsWith("@"))
              {
          				if(WechatLog.isEnabled())
          			      WechatLog.error(api.TAG, "handleGroupChat onSuccess() --> data = [" + data
          			          + "]");
          				api.contacts.put(key, ContactItem);
              }else{
          				api.contacts.remove(key);
          				api.recentContacts.remove(key);
                  api.groupUserNames.remove(key);
              }
          }
      }


      // navGroupName stays "" without a navigator, so the equality test below cannot match a
      // non-empty group name.
      if(api.getNavigator() != null){
      	 navGroupName = api.getNavigator().getGroupName();
      }
      if (api.getNavigator() != null) {
     	if(TextUtils.equals(navGroupName, groupName))
   		{
				if(WechatLog.isEnabled())
					WechatLog.error(api.TAG, "加入群聊 GroupNaviController start loginOrUpdateGroupInfo");
			
       	// contacts.get returns null when the group failed the test above and was removed, and that
       	// null is what the navigator receives.
       	api.getNavigator().loginOrUpdateGroupInfo(api.contacts.get(groupName), api.contacts, false);
      	}
      }
		}
  }

  @Override
  public void onFail(final Exception exception) {
    // Only logged; the listener is not told and the group is not fetched again.
    WechatLog.error(api.TAG, "[群组导航]----->handleGroupChat 加入群聊 refresh group fail");
  }
}
