/*
 * Handles the reply to a device-state poll and keeps the owner's devStatus and openId current. A
 * status change is reported with code 6. When the device is bound (status 1) to a new non-empty
 * open_id, handler message 3 is sent so the user info is fetched. Every reply, good or bad, queues
 * message 1 again after 500 ms while the owner runs.
 */
package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpCallback;

import org.json.JSONObject;

class DevStateCallback implements HttpCallback {

    private WechatDeviceManager owner;

    DevStateCallback(WechatDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object data) {

        JSONObject object = (JSONObject) data;

        if (owner.isRunning()) {
            try {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getDevState - onSuccess() ---> data = [" + object.toString() + "]");
                }
                int status = Integer.valueOf(object.getInt("status"));
                // A reply without "content" is skipped silently, but polling still continues.
                if (status == 0 && object.has("content")) {
                    JSONObject content = object.getJSONObject("content");
                    int devStatus = content.getInt("status");
                    // The owner starts with devStatus -1, so the first real status is always
                    // reported. For example, replies 0, 0, 1 give callbacks for 0 and then 1 only.
                    if (owner.devStatus != devStatus) {
                        owner.devStatus = devStatus;
                        owner.listener.onDeviceResponse(6, devStatus);
                    }
                    if (devStatus == 1) {
                        String openId = content.getString("open_id");
                        if (WechatLog.isEnabled()) {
                            WechatLog.errorWithDefaultTag("getDevState - onSuccess() ---> id = [" + openId + "]---open_id = [" + owner.openId + "]");
                        }
                        // owner.openId is never null here, because it starts as "" and is only
                        // ever set to "" or a non-empty id. An empty open_id never triggers a
                        // user-info fetch.
                        if (!owner.openId.equals(openId) && !TextUtils.isEmpty(openId)) {
                            owner.openId = openId;
                            owner.handler.sendEmptyMessage(3);
                        }
                    } else {
                        // Clearing the id when the device is not bound means a later bind by the
                        // same user counts as a change, so the user info is fetched again.
                        owner.openId = "";
                    }
                }
            } catch (Exception e) {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getDevState - onSuccess() ---> ex = [" + e.toString() + "]");
                }
            }
            //无论成功与否，都要启动新的轮询
            owner.handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public final void onFail(int status, String info) {
        if (owner.isRunning()) {
            owner.handler.sendEmptyMessageDelayed(1, 500);
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("getDevState - onFail() --->status =  " + status + ", info = " + info);
            }
        }
    }
}
