/*
 * Runs one device-binding session. start(mlinkId) gets a QR ticket, either from preferences when
 * saved for the same mlink id or from the server, and reports it with code 4. It then starts two
 * self-rescheduling 500 ms polls through handler messages 1 (state) and 2 (messages). The state
 * callback sends message 3 to fetch user info (code 8), and downloadHeadImage reports code 9. The
 * callbacks share this object's package-private fields and check isRunning before acting. stop()
 * clears running and the pending messages, so in-flight replies end their chains.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpCallback;
import com.meldeza.android.welink.wechat.http.HttpClient2;
import com.meldeza.android.welink.wechat.model.DevUserInfo;
import com.meldeza.android.welink.wechat.model.DeviceInfo;
import com.meldeza.android.welink.wechat.model.DeviceLocInfo;
import com.meldeza.android.welink.wechat.model.DeviceMsg;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 描述:微信设备连接管理器
 *
 */
public class WechatDeviceManager {
    private HttpClient2 httpClient;
    private String mlinkId = "";
    /**
     * "" means no bound user. DevStateCallback compares against this value to detect a newly bound
     * user.
     */
    String openId = "";
    OnWechatLifeListener listener;
    SharedPreferences prefs;
    DeviceInfo deviceInfo;
    //记录设备当前状态
    int devStatus = -1;
    private Context context;

    private boolean running = false;
    /*
    设备消息列表
     */
    ArrayList<DeviceMsg> deviceMsgs;
    /**
     * Created without a Looper, so it binds to the constructing thread's looper. The manager must
     * therefore be built on a looper thread, such as the main thread. Codes 1, 2 and 3 are the
     * state poll, the message poll and the user-info fetch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    httpClient.getDevState(mlinkId,new DevStateCallback(WechatDeviceManager.this));
                    break;
                case 2:
                    httpClient.getDevMsg(mlinkId,new DevMsgCallback(WechatDeviceManager.this));
                    break;
                case 3:
                    // openId is read when the message is handled, so it is the id stored most
                    // recently by DevStateCallback.
                    httpClient.getDevUserInfo(openId,new DevUserInfoCallback(WechatDeviceManager.this));
                    break;
            }
        }
    };
    /**
     * Reused by parseUserInfo, so each code 8 callback receives the same mutated instance.
     */
    private DevUserInfo userInfo = null;

    public WechatDeviceManager(Context context) {
        this.context = context;
        deviceInfo = new DeviceInfo();
        prefs = context.getSharedPreferences("wechat_device", Context.MODE_PRIVATE);
        httpClient = new HttpClient2(context);
    }

    public final void setListener(OnWechatLifeListener listener) {
        this.listener = listener;
    }


    /**
     * Calls with an empty id, or while already running, are ignored. The listener must be set
     * first, because the cached path calls it synchronously.
     */
    public final void start(String mlink_id) {
        if (TextUtils.isEmpty(mlink_id) || running) {
            return;
        }
        running = true;
        this.mlinkId = mlink_id;
        String qrCode = prefs.getString("wechat_qrticket", "");
        // Saved values belong to one mlink id. For example, if "A" is saved and start("B") runs,
        // the ticket and device id are removed, "B" is saved, and a fresh ticket is requested.
        if (!mlinkId.equals(prefs.getString("wechat_mlink_id", ""))) {
            qrCode = "";
            prefs.edit().remove("wechat_qrticket").remove("wechat_device_id").putString("wechat_mlink_id", mlinkId).apply();
        }
        if (!TextUtils.isEmpty(qrCode)) {
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("getTaken() ---> qrCode = " + qrCode + "--mlink_id =" + mlinkId);
            }
            deviceInfo.setDeviceid(prefs.getString("wechat_device_id",""));
            deviceInfo.setQrticket(qrCode);
            // On the cached path, code 4 is delivered before start() returns.
            listener.onDeviceResponse(4, QrCodeUtils.createQrCode(deviceInfo.getQrticket(), 300, 300));
        } else {
            String mlinkId = this.mlinkId;
            httpClient.getQrcodeUrl(mlinkId,new QrcodeCallback(WechatDeviceManager.this));
        }
        // Both polls begin 500 ms after start, whether or not the QR ticket has arrived yet.
        handler.sendEmptyMessageDelayed(1, 500);
        handler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * Function:异步获取图片
     */
    public final void downloadHeadImage(String httpUrl) {

        // A single request with no retry. The listener gets code 9 with the bytes, or with null on
        // failure.
        httpClient.getUserHeadImage(httpUrl,new HttpCallback<byte[]>() {
            @Override
            public final void onSuccess(byte[] data) {
                if (isRunning()) {
                    try {
                        // If the listener throws on the data, it is called a second time with
                        // null.
                        listener.onDeviceResponse(9, data);
                    } catch (Exception ex) {
                        listener.onDeviceResponse(9, null);
                    }
                    if (WechatLog.isEnabled()) {
                        WechatLog.errorWithDefaultTag("getUserHeadImage - onSuccess() ---> data = [" + data + "]");
                    }
                }
            }

            @Override
            public final void onFail(int status, String info) {
                if (isRunning()) {
                    listener.onDeviceResponse(9, null);
                    if (WechatLog.isEnabled()) {
                        WechatLog.errorWithDefaultTag("getUserHeadImage - onFail() --->status =  " + status + ", info = " + info);
                    }
                }
            }
        });

    }

    /**
     * 解析用户信息
     */
    DevUserInfo parseUserInfo(JSONObject object) {

        // Fields set before a missing required key keep their new values, later fields keep their
        // old ones, and the partly updated object is still returned. The opt* keys fall back to ""
        // or 0.
        if (userInfo == null) {
            userInfo = new DevUserInfo();
        }

        try {
            userInfo.setSubscribe(object.getInt("subscribe"));
            userInfo.setOpenid(object.getString("openid"));
            userInfo.setNickname(object.getString("nickname"));
            userInfo.setSex(object.getInt("sex"));
            userInfo.setLanguage(object.getString("language"));
            userInfo.setCity(object.getString("city"));
            userInfo.setProvince(object.getString("province"));
            userInfo.setCountry(object.getString("country"));
            userInfo.setHeadimgurl(object.getString("headimgurl"));
            userInfo.setSubscribe_time(object.getInt("subscribe_time"));
            userInfo.setUnionid(object.optString("unionid"));
            userInfo.setRemark(object.optString("remark"));
            userInfo.setGroupid(object.optInt("groupid"));
        } catch (Exception ex) {
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("analysisUserInfo() ---> ex = [" + ex.getMessage() + "]");
            }
        }
        return userInfo;
    }

    /**
     * 解析设备上报消息
     */
    static DeviceMsg parseDeviceMsg(JSONObject dataObject) {
        // Returns null when any required key is missing, including services.wxmsg_poi and its
        // label and coordinates.
        DeviceMsg deviceMsg = new DeviceMsg();
        DeviceLocInfo locInfo = new DeviceLocInfo();
        JSONObject info = null;
        try {
            deviceMsg.setMsg_id(dataObject.getString("msg_id"));
            deviceMsg.setMsg_type(dataObject.getString("msg_type"));
            deviceMsg.setDevice_id(dataObject.getString("device_id"));
            deviceMsg.setDevice_type(dataObject.getString("device_type"));
            deviceMsg.setUser(dataObject.getString("user"));
            JSONObject services = dataObject.getJSONObject("services");
            info = services.getJSONObject("wxmsg_poi");
            locInfo.setLabel(info.getString("label"));
            locInfo.setLatitude(info.getDouble("latitude"));
            locInfo.setLongitude(info.getDouble("longitude"));
            locInfo.setScale(info.getDouble("scale"));
            // Coordinates are scaled by 1e6 and truncated. For example, longitude 116.397128 and
            // latitude 39.916527 give Point(116397128, 39916527).
            Point point = new Point((int) (locInfo.getLongitude() * 1000000), (int) (locInfo.getLatitude() * 1000000));
            locInfo.setPoint(point);
            deviceMsg.setInfo(locInfo);
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("analysisMsg() ---> deviceMsg = [" + deviceMsg.toString() + "]");
            }
        } catch (Exception ex) {
            deviceMsg = null;
            if (WechatLog.isEnabled()) {
                WechatLog.errorWithDefaultTag("analysisMsg() ---> EX = [" + ex + "]");
            }
        }
        return deviceMsg;
    }

    /**
     * 关闭管理器停止轮询
     */
    public final void stop() {
        // Requests already in flight still complete, but their callbacks see running false and
        // stop. devStatus goes back to -1 so the next session reports its first status. deviceMsgs
        // and userInfo are kept.
        if (running) {
            running = false;
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.removeMessages(3);
            //微信设备连接状态
            devStatus = -1;
            openId = "";
            mlinkId = "";
        }
    }

    /**
     * The callbacks check this before reporting or rescheduling.
     */
    public final boolean isRunning() {
        return running;
    }

}
