/*
 * Handles the answer to a full sync request. The result is parsed and the session is checked.
 * Contact and message processing is handed to the api's executor, and the next sync check starts
 * at once, so long polling continues while the result is processed. A failed request also starts
 * the next check, so the loop only ends through syncCheck's own login test or a session error.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.AccountState;

import org.json.JSONObject;

class SyncCheckCallback implements HttpCallback {
	final WeChatApi api;
	final OnWechatLifeListener listener;

	SyncCheckCallback(WeChatApi api, OnWechatLifeListener listener) {
		this.api = api;
		this.listener = listener;
	}

	@Override
	public void onSuccess(final Object data) {
		if(WechatLog.isEnabled())
			WechatLog.errorWithDefaultTag("updateSyncKey onSuccess = data ="
				+ data);

		final AccountState syncJson = ResponseParser.parseSyncResponse((JSONObject) data);
		int code = syncJson.getBaseResponse().getRet();
		if (!api.handleErrorCode(code, listener)) {
			if (api.isRunning) {
				 api.executorService.submit(new Runnable() {
					 @Override
					 public void run() {
						 Thread.currentThread().setName("welinklauncher_wxSDKSyncCheckSuccess");
						 // Runs handleContactsChanged, which in turn handles the messages of this
						 // result through handleSyncInfo.
						 api.handleContactsChanged(syncJson, listener);
					 }
				 });
			// Called right after submit rather than inside the task, so the next check does not
			// wait for the processing to finish.
			api.syncCheck(listener);
		}}
	}

	@Override
	public void onFail(final Exception exception) {
		if(WechatLog.isEnabled())
			WechatLog.errorWithDefaultTag("updateSyncKey onFail = "
				+ exception.getLocalizedMessage());
		// Retrying on failure keeps the poll loop alive; syncCheck sends nothing once isLogin is
		// false.
		api.syncCheck(listener);
	}

}
