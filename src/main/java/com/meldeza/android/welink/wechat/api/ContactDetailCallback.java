package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.AccountState;
import com.meldeza.android.welink.wechat.model.BatchContactResult;
import com.meldeza.android.welink.wechat.model.BindInfo;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.ContactItem;

import org.json.JSONObject;

/**
 * Fetches a group that appeared in a message before it was known, then handles its messages of
 * the sync result again so they can be delivered.
 */
class ContactDetailCallback implements HttpCallback{
  /** 当前群组的username */
	private String groupName;
	private OnWechatLifeListener listener;
	private WeChatApi api;
	private AccountState account;

	ContactDetailCallback(WeChatApi api, OnWechatLifeListener listener, String groupName, AccountState account) {
	  this.api = api;
	  this.listener = listener;
	  this.groupName = groupName;
	  this.account = account;
  }
@Override
  public void onSuccess(final Object data) {
      if (WechatLog.isEnabled())
          WechatLog.errorWithDefaultTag("getGroupContact onSuccess = " + data);

      if(api.isRunning){
	          JSONObject json = (JSONObject) data;
	          BatchContactResult group = ResponseParser.parseBatchContactResponse(json);
	
	          BindInfo bindInfo = group.getBaseResponse();
	          int code = bindInfo.getRet();
			if(!api.handleErrorCode(code, listener))
			{
		          // Only the first returned entry is stored, under the requested group name. Event
		          // 20 carries a single ContactInfo here, not a map.
		          ContactItem contactItem = (ContactItem) group.getContactList().get(0);
		          api.contacts.put(groupName, contactItem);
		          ContactInfo contactInfo = ContactConverter.toContactInfo(contactItem);
		          listener.onWeChatData(20 , contactInfo);

		          // Re-runs handleSyncInfo on this group's messages of the sync result from
		          // which the fetch was started.
		          api.handleSyncInfo(account, listener);
	          }
      }
  }

  @Override
  public void onFail(final Exception exception) {
      if (WechatLog.isEnabled())
          WechatLog.errorWithDefaultTag("getContact onFail = " + exception.getLocalizedMessage());
      if(api.isRunning)
          listener.onWeChatData(21, exception);
  }
}
