/*
 * Handles the reply to a user-info request started by handler message 3. A reply containing
 * "openid" is parsed and reported with code 8, and no further retry happens. Any other reply, a
 * parse exception, or a failure queues message 3 again after 1000 ms while the owner runs.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.DevUserInfo;

import org.json.JSONObject;

class DevUserInfoCallback implements HttpCallback {

    private WechatDeviceManager owner;

    DevUserInfoCallback(WechatDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object data) {

        JSONObject object = (JSONObject) data;

        if (owner.isRunning()) {
            try {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getDevUserInfo - onSuccess() ---> data = [" + object.toString() + "]");
                }
                if (object.has("openid")) {
                    // Queued retries are dropped first, so a message 3 already waiting does not
                    // fetch the same user again after the result has been delivered.
                    owner.handler.removeMessages(3);
                    DevUserInfo userInfo = owner.parseUserInfo(object);
                    owner.listener.onDeviceResponse(8, userInfo);
                    // Returning here skips the retry below, which ends the request loop.
                    return;
                }
            } catch (Exception e) {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getDevUserInfo - onSuccess() ---> ex = [" + e.toString() + "]");
                }
            }
            owner.handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    @Override
    public final void onFail(int status, String info) {
        if (owner.isRunning()) {
            owner.handler.sendEmptyMessageDelayed(3, 1000);
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("getDevUserInfo - onFail() --->status =  " + status + ", info = " + info);
            }
        }

    }
}
