/*
 * Handles the reply to a device-message poll. When status is 0 and the "megs" array is non-empty,
 * it parses each entry into a new list on the owner and reports the list to the listener with code
 * 5. Success and failure both queue handler message 2 again after 500 ms, so the poll repeats for
 * as long as the owner is running.
 */
package com.meldeza.android.welink.wechat.api;

import java.util.ArrayList;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.model.DeviceMsg;

import org.json.JSONArray;
import org.json.JSONObject;

class DevMsgCallback implements HttpCallback {

    private WechatDeviceManager owner;

    DevMsgCallback(WechatDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object data) {

        JSONObject object = (JSONObject) data;

        // A late reply after stop() neither reports nor reschedules, and that is what ends the
        // polling chain.
        if (owner.isRunning()) {
            try {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getDevMsg - onSuccess() ---> data = [" + object.toString() + "]");
                }
                // A missing or non-numeric "status" throws here; the catch below logs it, and the
                // next poll is still queued.
                int status = Integer.valueOf(object.getInt("status"));

                if (status == 0) {
                    JSONArray array = object.getJSONArray("megs");
                    int len = array.length();
                    if (WechatLog.isEnabled()) {
                        WechatLog.errorWithDefaultTag("getDevMsg - onSuccess() ---> len = [" + len + "]");
                    }
                    if (len > 0) {
                        // Each non-empty batch replaces the list, so the listener gets a new list
                        // object each time. An empty array sends no callback at all.
                        owner.deviceMsgs = new ArrayList<DeviceMsg>();
                        for (int i = 0; i < len; i++) {
                            JSONObject dataObject = (JSONObject) array.get(i);
                            // parseDeviceMsg returns null for an entry missing any required key,
                            // so the list can contain null elements.
                            DeviceMsg deviceMsg = WechatDeviceManager.parseDeviceMsg(dataObject);
                            owner.deviceMsgs.add(deviceMsg);
                        }
                        owner.listener.onDeviceResponse(5, owner.deviceMsgs);
                    }
                }
            } catch (Exception e) {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getDevState - Exception() ---> ex = [" + e.toString() + "]");
                }
            }
            //无论成功与否，都要启动新的轮询
            owner.handler.sendEmptyMessageDelayed(2, 500);
        }
    }

    @Override
    public final void onFail(int status, String info) {
        if (owner.isRunning()) {
            // A failed request is retried on the same 500 ms cadence as a successful one.
            owner.handler.sendEmptyMessageDelayed(2, 500);
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("getDevState - onFail() --->status =  " + status + ", info = " + info);
            }
        }

    }
}
