/*
 * Handles the reply to a QR-ticket request made by start(). When status is 0, it stores deviceid
 * and qrticket in the owner's DeviceInfo and reports a 300x300 QR image built from the ticket with
 * code 4. It then saves both values in preferences, so a later start() with the same mlink id can
 * skip the request. A failed request reports code 4 with null, and nothing is rescheduled here.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.SharedPreferences;

import com.meldeza.android.welink.wechat.http.HttpCallback;

import org.json.JSONObject;

class QrcodeCallback implements HttpCallback {

    private WechatDeviceManager owner;

    QrcodeCallback(WechatDeviceManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object data) {

        JSONObject object = (JSONObject) data;

        if (owner.isRunning()) {
            try {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getQrcodeUrl - onSuccess() ---> data = [" + object.toString() + "]");
                }
                // A success status without "content" throws inside the try, so the listener gets
                // no code 4 at all in that case.
                if (object.has("status") && object.getInt("status") == 0) {
                    JSONObject content = object.getJSONObject("content");
                    owner.deviceInfo.setDeviceid(content.getString("deviceid"));
                    owner.deviceInfo.setQrticket(content.getString("qrticket"));
                    // The listener runs before the values are saved. If it throws, the catch is
                    // reached and the ticket is not saved.
                    owner.listener.onDeviceResponse(4, QrCodeUtils.createQrCode(owner.deviceInfo.getQrticket(), 300, 300));

                    // commit() writes synchronously on this thread. The two keys are committed
                    // separately.
                    SharedPreferences.Editor deviceEditor = owner.prefs.edit();
                    deviceEditor.putString("wechat_device_id", owner.deviceInfo.getDeviceid());
                    deviceEditor.commit();
                    SharedPreferences.Editor editor = owner.prefs.edit();
                    editor.putString("wechat_qrticket", owner.deviceInfo.getQrticket());
                    editor.commit();
                }

            } catch (Exception e) {
                if (WechatLog.isEnabled()) {
                    WechatLog.errorWithDefaultTag("getQrcodeUrl- onSuccess() ---> ex = [" + e.toString() + "]");
                }
            }
        }
    }

    @Override
    public final void onFail(int status, String info) {
        if (owner.isRunning()) {
            owner.listener.onDeviceResponse(4, null);
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("getQrcodeUrl - onFail() --->status =  " + status + ", info = " + info);
            }
        }

    }
}
