/*
 * Single entry point the app uses to drive WeChat login, messaging, group location sharing and
 * device features, delegating each call to one of three clients built together in the constructor.
 * setListener must come before start and before the messaging calls. It wraps the app's callback
 * so that data and group results arriving on other threads are posted to the Handler; without a
 * listener, those calls do nothing. started gates both start/stop and the delivery of data
 * callbacks. destroy tears the singleton down and releases the HTTP dispatcher and session
 * manager, so the next getInstance builds a new one.
 */
package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.os.Handler;

import com.meldeza.android.welink.wechat.http.HttpDispatcher;
import com.meldeza.android.welink.wechat.http.HttpSessionManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.LocMsgBean;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.MsgInfo;

import java.util.List;

public final class WechatManager {

    // instance
    private static WechatManager instance;
    /**
     * Lazily created on the first call; the context of later calls is ignored until destroy clears
     * the instance.
     */
    public static WechatManager getInstance(Context ctx) {
        if (instance == null) instance = new WechatManager(ctx);
        return instance;
    }

    private final WechatDeviceManager deviceClient;
    private final GroupShareClient groupClient;
    private final WeChatApi client;
    private WechatManager(Context ctx) {
        client = new WeChatApi(ctx);
        groupClient = new GroupShareClient(ctx);
        // The login client is handed the group client at construction, before any listener exists.
        client.setNavigator(groupClient);
        deviceClient = new WechatDeviceManager(ctx);
    }

    final String tag = WechatManager.class.getSimpleName();
    // 开关Log
    public final void setDebug(boolean debug) {
        WechatLog.enabled = debug;
    }

    private OnWechatLifeListener listener;
    /**
     * 设置回调，数据和群组回调会被转到主线程执行
     */
    public final void setListener(OnWechatLifeListener appListener) {
        WechatLog.error(tag, "setListener() called appListener=" + appListener);
        // A null listener is ignored and leaves any earlier wrapper in place.
        if (appListener == null) return;
        OnWechatLifeListener inner = new OnWechatLifeListener() {

            @Override
            public void onWeChatData(final int status, final Object data) {
                WechatLog.error(tag, "InnerListener() onWeChatData called status=" + status + " & isStart=" + started
                        + " & currentThreadName="+Thread.currentThread().getName()+" & appListener=" + appListener);
                // Data that arrives while not started, including after stop, is dropped rather
                // than queued.
                if (started) {
                    // The main thread is recognised by its name; any other thread hands the call
                    // to mHandler, which runs it on the Looper of the thread that created this
                    // manager. If destroy has cleared mHandler, the data is silently dropped.
                    if (!Thread.currentThread().getName().equals("main")) {
                        WechatLog.error(tag, "InnerListener() !main mHandler=" + mHandler);
                        if (mHandler != null) {
                            WechatLog.error(tag, "InnerListener() !main start");
                            mHandler.post(new Runnable() {
                                public void run() {
                                    WechatLog.error(tag,
                                            "InnerListener() post onWeChatData");
                                    appListener.onWeChatData(status, data);
                                }
                            });
                        }
                    } else {
                        WechatLog.error(tag, "InnerListener() main thread onWeChatData");
                        appListener.onWeChatData(status, data);
                    }
                }
            }

            @Override
            public boolean onWeChatAction(int action, Object extras) {
                // Passed straight through on the calling thread because the caller needs the
                // boolean result.
                return appListener.onWeChatAction(action, extras);
            }

            @Override
            public void onGroupResponse(final int status, final Object data, final String errorMsg) {
                WechatLog.error(tag,
                        "InnerListener() onGroupResponse called status=" + status + " & isStart=" + started
                                + "currentThreadName="+Thread.currentThread().getName()+" & appListener=" + appListener);
                // Unlike onWeChatData, group results are delivered whether or not start was
                // called.
                if (!Thread.currentThread().getName().equals("main")) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                appListener.onGroupResponse(status, data, errorMsg);
                            }
                        });
                    }
                } else {
                    appListener.onGroupResponse(status, data, errorMsg);
                }
            }

            @Override
            public void onDeviceResponse(int status, Object data) {
                WechatLog.error(tag,
                        "InnerListener() onDeviceResponse called status=" + status + " & isStart=" + started
                                + "currentThreadName="+Thread.currentThread().getName()+" & appListener=" + appListener);
                // Device results are not moved to the main thread.
                appListener.onDeviceResponse(status, data);
            }
        };
        // Only stored here; the login client receives it when start, logout or a send method
        // passes it along, while the group and device clients get it immediately below.
        this.listener = inner;
        groupClient.setListener(inner);
        deviceClient.setListener(inner);
    }

    boolean
            started;
    /**
     * new Handler() binds to the Looper of the thread that first runs getInstance, so that thread
     * needs a Looper, normally the main thread.
     */
    Handler mHandler = new Handler();

    public final void start() {
        WechatLog.error(tag, "start() called isStart=" + started + " & listener=" + listener);
        // Does nothing if already started or if setListener has not yet supplied a listener;
        // started stays false in that case, so start can simply be called again after setListener.
        if (!started && hasListener()) {
            started = true;
            client.startLogin(listener);
        }
    }

    public final void stop() {
        WechatLog.error(tag, "stop() called isStart=" + started);
        // stop runs once per start; a repeated stop() does nothing.
        if (started) {
            started = false;
            client.stop();
        }
    }

    /**
     * 登出
     */
    public final void logout() {
        WechatLog.error(tag, "logout listener=" + listener);
        // Like the send methods below, it is silently skipped when no listener has been set.
        if (hasListener()) {
            client.logout(listener);
        }
    }
    /**
     * 断开长链接
     */
    public final void forceLogout() {
        client.forceLogout();
    }
    /**
     * 发送文字消息
     */
    public final void sendMsg(String to, String msg) {
        if (hasListener()) client.sendTextMessage(listener, to, msg);
    }

    /**
     * 发送位置消息
     */
    public final void sendLocation(String to, LocMsgBean locMsgBean) {
        if (hasListener()) client.sendLocationMessage(listener, to, locMsgBean);
    }

    public final void loadVoice(MsgInfo msg) {

        if (hasListener()) client.loadVoice(listener, msg);
    }

    /**
     * 用于扫码登陆绑定群组设备
     */
    public final void bindById(String id) {
        groupClient.bindById(id);
    }

    /**
     * 用于分享实时位置
     */
    public final void showGroupWith(String groupUserName) {
        ContactItem contactInfo = client.getContact(groupUserName);
        WechatLog.error("GroupNaviController",
                "[群组导航]----->showGroupWith[contactInfo="
                        + (contactInfo == null ? "null" : contactInfo
                        .toString()));

        // The contact may be null when the group is unknown to the login client; it is passed on
        // unchanged together with the whole contact map.
        groupClient.showGroup(contactInfo, client.getContactMap(), true);
    }

    public final void stopGroupShare() {
        groupClient.stopShare();
    }

    public final void updateLocWith(double lat, double lng) {
        groupClient.updateLocation(lat, lng);
    }

    /**
     * @return 当前群组成员列表
     */
    public final List<MemberBean> getCurrGroupMembers() {
        return groupClient.getMembers();
    }


    public final ContactInfo getCurrGroupInfo() {
        return groupClient.getGroupInfo();
    }

    /**
     * @return 返回当前登陆的用户个人信息
     */
    public final ContactInfo getCurrentUserInfo() {
        // A bound login takes the user from the group client; otherwise the self contact held
        // statically by WeChatApi is returned.
        if (isBindLogin()) {
            return groupClient.getCurrentUser();

        }
        return WeChatApi.getSelfContact();

    }

    /**
     * @return true 绑定登陆 false 扫码登陆
     */
    public final boolean isBindLogin() {
        return groupClient.isBindLogin();
    }

    /**
     * 本地生成邀请码
     * @param members 队友数据
     */
    public final void createInviteCode(List<MemberBean> members) {
        groupClient.createInviteCode(members);
    }

    /**
     * @return true 扫码登陆 false 绑定登陆
     */

    public final boolean isScanLogin() {
       // Reports the login client's own login state, independent of the group client's bind flag
       // used by isBindLogin.
       return client.isLogin();
    }

    /**
     * 请求生成邀请码
     */
    public final void createInviteCode2() {
        groupClient.requestInviteCode();
    }

    /**
     * 获取群组成员
     */
    public final void getGroupMember(String groupUserName) {

        client.getGroupMembers(groupUserName);
    }

    /**
     * 获取图片文件
     */
    public final void getImageByUrl(String imgUrl, OnWechatImageListener listener) {
        client.loadImage(imgUrl, listener);
    }

    private boolean hasListener() {
        return listener != null;
    }

    public final void initDevice(String appId) {
        deviceClient.start(appId);
    }

    public final void devRelease() {
        deviceClient.stop();
    }

    public final void getUserHeadImage(String username) {
        deviceClient.downloadHeadImage(username);
    }

    static public final void destroy() {
        if (instance != null) {
            WechatLog.error(instance.tag, "destroy() called");
            WechatManager m = instance;
            if (m.mHandler != null) {
                // Pending posted callbacks are removed first and the handler cleared, so no queued
                // app callback runs after destroy and later off-main callbacks are dropped.
                m.mHandler.removeCallbacksAndMessages(null);
                m.mHandler = null;
            }
            instance.stop();
            instance.stopGroupShare();
            HttpDispatcher.release();
            HttpSessionManager.release();
            // Clearing the singleton last lets stop and stopGroupShare still run on it; the next
            // getInstance creates fresh clients.
            instance = null;
        }
    }

}
