/*
 * Static helpers that turn high-level commands into launcher actions, dispatched mainly through
 * showPageByModel. Most page helpers follow one pattern. If the target page is already the current
 * page, the action code is forwarded to it with sendToPage. Otherwise the page is opened with
 * showPage, with a FilterObj carrying the same intent as a tag, flag or position. Other helpers
 * read or drive the WeChat message state held by PlatformManager and VoiceBroadcast. The rest dial
 * fixed rescue numbers or toggle the wake-up word, which is kept in Configs and persisted in
 * preferences.
 */
package com.ellaza.meldeza.launcher.util;

import android.content.Context;
import android.text.TextUtils;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.view.SettingPage;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.ActionManager;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.setting.SettingPageMessageView;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OutRecordingManager {
    /**
     * Rescue call types are 1, 2 and 3, each defined as the previous value plus one; playRescueTel
     * compares its type argument against them.
     */
    public static int TELPHONE_LAND_RESCUE = 1;
    public static int TELPHONE_ALLIANCE_HEALTH = TELPHONE_LAND_RESCUE + 1;
    public static int TELPHONE_HELP = TELPHONE_ALLIANCE_HEALTH + 1;

    /**
     * 拨打救援电话
     *
     * @param type
     */
    public static void playRescueTel(Context context, int type) {
        String tel = "";
        // Only the first two types log a click statistic before dialing; the third only dials.
        if (type == TELPHONE_LAND_RESCUE) {
            StatisticsManager.onEvent_View_OnClick(context,
                    "Launcher_RescuePage_RoadCall");
            tel = "021-00000001";
        } else if (type == TELPHONE_ALLIANCE_HEALTH) {
            StatisticsManager.onEvent_View_OnClick(context,
                    "Launcher_RescuePage_HealthCall");
            tel = "010-00000002";
        } else if (type == TELPHONE_HELP) {
            tel = "4000000003";
        }
        CommonUtil.makeCall(context, tel);
    }

    /**
     * 微信是否登录
     *
     * @param context
     * @return
     */
    public static boolean isWXLogin(Context context) {
        return PlatformManager.getInstance(context).isLogin(0);
    }

    /**
     * 微信回复消息
     *
     * @param context
     */
    public static void messageVoiceReply(Context context, ContactInfo info) {
        // The cast is only evaluated while connected to a car; in that state the reply dialog
        // opens only if CarLife is in the foreground, otherwise an alert is shown.
        if (Configs.isConnectCar && ((MainActivity) context).isCarLifeForeground() == false) {
            ((MainActivity) context).showAlert(R.string.message_send_unavailable);
        } else {
            SenderDialog.getInstance(context).showFullScreenWithPremission(info);
        }
    }

    /**
     * 微信播放新消息
     */
    public static void messageVoicePlaySingle(Context context) {
        ActionManager interceptManager = PlatformManager.getInstance(context).getInterceptManager();
        List<Map<String, List<WeMessage>>> interceptMessageList = interceptManager.getMessageList();
        // Only the first map entry with a non-empty message list is handled, and the method
        // returns right after it, so one call starts at most one list.
        if (interceptMessageList != null && interceptMessageList.size() > 0) {
            for (Map<String, List<WeMessage>> map : interceptMessageList) {
                List<WeMessage> tmessageList = null;
                Iterator<Map.Entry<String, List<WeMessage>>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<WeMessage>> entry = iter.next();
                    tmessageList = entry.getValue();
                    if (tmessageList != null && tmessageList.size() > 0) {
                        List<WeMessage> tempBreakQueueList = VoiceBroadcast.getInstance(context).getTempBreakQueue();
                        // If the head of the temporary break-in queue has the same source id as
                        // the head of this list, that sender's messages are taken as already
                        // queued and nothing is started; for example, both heads having source "A"
                        // returns without calling breakIn.
                        if (tempBreakQueueList != null && tempBreakQueueList.size() > 0) {
                            WeMessage weMessage = tempBreakQueueList.get(0);
                            WeMessage nowWeMessage = tmessageList.get(0);
                            String tempSourceId = weMessage.getSourceId();
                            String newSourceId = nowWeMessage.getSourceId();
                            if (TextUtils.equals(tempSourceId, newSourceId)) {
                                return;
                            }
                        }

                        VoiceBroadcast.getInstance(context).breakIn(tmessageList);
                        return;
                    }
                }
            }

        }
    }

    /**
     * 微信免打扰
     *
     * @param context
     */
    public static void messageDisturb(Context context, boolean isMute) {
        // The mute state goes to the message listener first, then the same action 601 is sent to
        // pages 4 and 1, and finally the settings button is restyled if that view is showing.
        PlatformManager.getInstance(context).getMessageListenerManager().onMute(isMute);
        ((MainActivity) context).sendToPage(4,
                601, isMute);

        ((MainActivity) context).sendToPage(1,
                601, isMute);
        updataSetingView(context, isMute);
    }

    /**
     * 更新SettingPageMessage 的按钮状态
     */
    private static void updataSetingView(Context context, boolean isMute) {
        // Acts only when the current page is a SettingPage showing its message tab
        // (getSettingPageNaviView also returns the navigation tab).
        PageObject pageObj = ((MainActivity) context).getCurrentPageObj();
        if (pageObj != null) {
            BasePage page = pageObj.getPage();
            if (page instanceof SettingPage) {
                Object spnv = ((SettingPage) page).getSettingPageNaviView();
                if (spnv instanceof SettingPageMessageView) {
                    ((SettingPageMessageView) spnv).setButtonStyle(isMute);
                }
            }

        }

    }

    /**
     * 启动微信登录页面
     */
    public static void startWechatLoginView(Context context, boolean isLogin) {
        // A null context does nothing; otherwise page 4 is opened from position -1 with action
        // 606, and the tag carries isLogin.
        if (context != null) {
            MainActivity main = (MainActivity) context;
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(isLogin);
            filterObj.setAction(606);
            main.showPage(-1, 4, filterObj, true, null,
                    null);
        }

    }

    /**
     * 消息播报开关
     */
    public static void startSettingPageMessageView(Context context) {
        MainActivity main = (MainActivity) context;
        // Sends action 303 to page 10014 without checking which page is current.
        main.sendToPage(10014, 303, true);
    }

    /**
     * 微信注销
     */
    public static void logoutWechat(final Context context) {
        PlatformManager.getInstance(context).logout(0);

    }

    /**
     * 微信群导航是否存在
     */
    public static boolean isWXGroupNavi() {
        // True exactly when a group navigation contact is currently recorded.
        ContactInfo info = OutCallNaviManager.getWxGroupNaviContactInfo();
        return info != null;
    }

    /**
     * 取消微信群导航
     */
    public static void stopWechatGroupNavi(Context context) {
        PlatformManager.getInstance(context).getWebWXPlatform().stopGroupShare();
    }

    /**
     * @return true 正在播放
     */
    public static boolean wxPlayState(Context context) {
        // Same result as isWechatMessagePlaying; true while either a break-in or a live broadcast
        // is active.
        return VoiceBroadcast.getInstance(context).isBreakIn() || VoiceBroadcast.getInstance(context).isLiveIn();
    }

    /**
     * @return true 微信消息正在播放
     */
    public static boolean isWechatMessagePlaying(Context context) {
        boolean isMessagePlaying = VoiceBroadcast.getInstance(context).isLiveIn();
        boolean isRemindePlaying = VoiceBroadcast.getInstance(context).isBreakIn();
        return isMessagePlaying || isRemindePlaying;
    }

    /**
     * @param context
     * @return 微信消息根据朋友统计的个数
     */
    public static int getMessageCountByFriend(Context context) {
        // Counts entries in the intercepted list, one per map, including maps whose message lists
        // are all empty; a null list counts as 0.
        ActionManager interceptManager = PlatformManager.getInstance(context).getInterceptManager();
        List<Map<String, List<WeMessage>>> interceptMessageList = interceptManager.getMessageList();
        if (interceptMessageList == null) {
            return 0;
        }

        return interceptMessageList.size();
    }

    /**
     * @param context
     * @return 根据群统计的微信消息个数
     */
    public static int getMessageCountByGroup(Context context) {
        int size = 0;
        ActionManager interceptManager = PlatformManager.getInstance(context).getInterceptManager();
        List<Map<String, List<WeMessage>>> interceptMessageList = interceptManager.getMessageList();
        // Counts maps that hold at least one non-empty list; the break stops each map from being
        // counted more than once. For example, with three maps where one has only empty lists,
        // this returns 2, while getMessageCountByFriend returns 3.
        if (interceptMessageList != null) {
            for (Map<String, List<WeMessage>> map : interceptMessageList) {
                List<WeMessage> tmessageList = null;
                Iterator<Map.Entry<String, List<WeMessage>>> iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<WeMessage>> entry = iter.next();
                    tmessageList = entry.getValue();
                    if (tmessageList != null && tmessageList.size() > 0) {
                        size++;
                        break;
                    }
                }
            }
        }

        return size;


    }

    /**
     * 语音唤醒开关
     */

    public static void setVoiceOpenState(MainActivity mainActivity, final boolean open) {
        // When the settings page 10014 is current, the request is forwarded as action 302 so that
        // page applies it; otherwise it is applied here directly.
        if (10014 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(10014,
                    302, open);
        } else {
            // 语音唤醒的开关设置
            if (open) {
                // Opening acts only when wake-up is currently off, so awakeUp is not started
                // twice; closing always persists false and cancels.
                if (!Configs.isOpenArouse) {
                    Configs.isOpenArouse = true;
                    MyPreferenceManager.getInstance(mainActivity).commitBoolean(
                            "isOpenArouse", Configs.isOpenArouse);
                    SoundRecordManager.getSoundRecordManager().awakeUp();
                }
            } else {
                Configs.isOpenArouse = false;
                MyPreferenceManager.getInstance(mainActivity).commitBoolean(
                        "isOpenArouse", Configs.isOpenArouse);
                SoundRecordManager.getSoundRecordManager().cancelAwakeUp();
            }
        }
    }

    /**
     * 进入设置页面
     */
    public static void goToSettingPage(MainActivity mainActivity, int position,
                                       int toPage) {
        // Only 10014 and 10020 are handled; any other toPage does nothing. The position becomes
        // action 304 when the page is current, or the FilterObj tag when it is opened.
        if (toPage == 10014) {
            if (10014 == mainActivity.getCurrentPagePosition()) {
                mainActivity.sendToPage(10014,
                        304, position);
            } else {
                FilterObj filterObj = new FilterObj();
                filterObj.setTag(position);
                mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                        10014, filterObj, false, null, null);
            }

        } else if (toPage == 10020) {
            if (10020 == mainActivity.getCurrentPagePosition()) {
                mainActivity.sendToPage(10020,
                        304, position);
            } else {
                FilterObj filterObj2 = new FilterObj();
                filterObj2.setTag(position);
                mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                        10020, filterObj2, false, null, null);
            }
        }

    }

    /**
     * 进入帮助页面
     */
    public static void goToHelpgPage(MainActivity mainActivity, int position) {
        // The help request is forwarded as action 501 when page 10020 is current; otherwise page
        // 10020 opens with the position as tag and type 1.
        if (10020 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(10020,
                    501, position);

        } else {
            FilterObj filterObj2 = new FilterObj();
            filterObj2.setTag(position);
            filterObj2.setType(1);
            mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                    10020, filterObj2, false, null, null);
        }
    }

    /**
     * 进入新闻页面
     */
    public static void goToNewPage(MainActivity mainActivity, int interceptFlag) {
        // When page 10001 is current the flag goes there as action 23. When page 10019 is current,
        // action 25 is sent only for flag 83; any other flag opens page 10001 instead.
        if (10001 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(10001,
                    23, interceptFlag);

        } else if (10019 == mainActivity.getCurrentPagePosition() && interceptFlag == 83) {
        	mainActivity.sendToPage(10019,
                    25, interceptFlag);
        } else {
            FilterObj filterObj2 = new FilterObj();
            filterObj2.setTag(interceptFlag);
            mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                    10001, filterObj2, false, null, null);
        }
    }

    /**
     * 停止
     */
    public static void goNewsPageReceive(MainActivity mainActivity, int interceptFlag) {
        // This only forwards to page 10001 or 10019 when one of them is current, and never opens a
        // page.
        if (10001 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(10001,
                    24, interceptFlag);

        } else if (10019 == mainActivity.getCurrentPagePosition()) {
        	 mainActivity.sendToPage(10019,
                     25, interceptFlag);
        }
    }

    /**
     * 通知页面更新播放状态
     */
    public static void setNewPlayStatue(MainActivity mainActivity, int pagePostion) {
        // This branches on the pagePostion argument, not on the current page, and sends no
        // payload.
        if (10001 == pagePostion) {
            mainActivity.sendToPage(10001,
                    27, null);
        } else if (10019 == pagePostion) {
        	  mainActivity.sendToPage(10019,
                      28, null);
        }
    }

    /**
     * 喜马拉雅
     */
    public static void playXMLYID(MainActivity mainActivity, int id) {
        // When the page is not current, the id travels as the FilterObj position, together with
        // Configs.FLAG_XM_VOICE as its flag.
        if (10018 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(10018,
                    299, id);
        } else {
            FilterObj filterObj3 = new FilterObj();
            filterObj3.setFlag(Configs.FLAG_XM_VOICE);
            filterObj3.setPosition(id);
            mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                    10018, filterObj3, false, null, null);
        }
    }

    /**
     * 语音个人中心登录页面
     */
    public static void goToLoginPage(MainActivity mainActivity, boolean islogin) {
        // When page 10013 is not current, a true islogin opens it with tag true, and false opens
        // it with no FilterObj at all.
        if (10013 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(10013,
                    39, islogin);
        } else {
            if (islogin) {
                FilterObj filterObj3 = new FilterObj();
                filterObj3.setTag(true);
                mainActivity.showPage(mainActivity.getCurrentPagePosition(), 10013, filterObj3,
                        false, null, null);
            } else {
                mainActivity.showPage(mainActivity.getCurrentPagePosition(), 10013, null,
                        false, null, null);
            }
        }
    }


    /**
     * @return 获取当前页面
     */
    public static int getCurrentPageIndex(Context context) {
        // Returns 0 when there is no page object, -1 when the object holds no page, and otherwise
        // the page's own view position.
        int currentPageIndex = 0;
        PageObject pageObj = ((MainActivity) context).getCurrentPageObj();
        if (pageObj != null) {
            BasePage page = pageObj.getPage();
            if (page == null) {
                currentPageIndex = -1;
            } else {
                currentPageIndex = page.getMyViewPosition();
            }
        }
        return currentPageIndex;
    }

    /**
     * 去添加地址
     */
    public static void goToHomePage(MainActivity mainActivity, int interceptType) {
        // Page 1 is opened through showJumpFirstPage rather than showPage, with the intercept type
        // as tag.
        if (1 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(1,
                    222, interceptType);
        } else {
            FilterObj filterObj3 = new FilterObj();
            filterObj3.setTag(interceptType);
            mainActivity.showJumpFirstPage(mainActivity.getCurrentPagePosition(), 1, filterObj3,
                    null, null);
        }
    }

    /**
     * 听音乐
     */
    public static void startLoclMusic(MainActivity mainActivity, boolean isOldStart) {
        // Nothing happens when page 10017 is already current; no action is forwarded to it.
        if (10017 != mainActivity
                .getCurrentPagePosition()) {
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(isOldStart);
            mainActivity.showPage(mainActivity.getCurrentPagePosition(), 10017, filterObj, true, null, null);
        }
    }

    public static void startQQMusic(MainActivity mainActivity, boolean isOldStart) {
        // Unlike local music, an already current page 10016 receives isOldStart as action 224.
        if (10016 == mainActivity
                .getCurrentPagePosition()) {
            mainActivity.sendToPage(10016,
                    224, isOldStart);

        } else {
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(isOldStart);
            mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                    10016, filterObj, true, null, null);
        }
    }

    public static void startXMLYMusic(MainActivity mainActivity) {
        // When page 10018 is not current, it opens with tag 3; when it is current, nothing
        // happens.
        if (10018 != mainActivity.getCurrentPagePosition()) {
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(3);
            mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                    10018, filterObj, true, null, null);
        }
    }

    public static void openQQMusicLike(MainActivity mainActivity, boolean like) {
        // The like request only reaches page 10016 when it is current; otherwise it is dropped.
        if (10016 == mainActivity.getCurrentPagePosition()) {
            mainActivity.sendToPage(10016,
                    225, like);
        }
    }

    public static void openQQMusic(MainActivity mainActivity) {
        // Opens page 10016 with no FilterObj, even if it is already current.
        mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                10016, null, true, null, null);
    }

    /**
     * 多模跳转
     */
    public static void showPageByModel(MainActivity mainActivity, int navingModel) {
        // Maps a command code to one helper; unlisted codes fall to default and are ignored, and
        // several codes share a branch, such as 173 and 174, or 191 and 192.
        switch (navingModel) {
            case 21:
                startLoclMusic(mainActivity, true);
                break;
            case 22:
                startQQMusic(mainActivity, true);
                break;
            case 67:
                goToHomePage(mainActivity, 1);
                break;
            case 99:
                OutCallNaviManager.goHome(mainActivity, mainActivity
                        .getCurrentPagePosition());
                break;
            case 101:
                OutCallNaviManager.goCom(mainActivity, mainActivity
                        .getCurrentPagePosition());
                break;
            case 110:
                //微信回复信息
                if (Configs.currentContactInfo != null) {
                    SenderDialog.getInstance(mainActivity).showFullScreenWithPremission(Configs.currentContactInfo);
                    Configs.currentContactInfo = null;
                }
                break;
            case 114:
                goToHomePage(mainActivity, 0);
                break;
            case 120:
                // 页面3已在前台时直接转发动作，否则带上标志打开页面3
                if (mainActivity.getCurrentPagePosition() == 3) {
                    mainActivity.sendToPage(3, 402, null);
                } else {
                    FilterObj filterObj = new FilterObj();
                    filterObj.setFlag(402);
                    mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                            3, filterObj, false, null, null);
                }
                break;
            case 121:
                if (mainActivity.getCurrentPagePosition() == 3) {
                    mainActivity.sendToPage(3, 401, null);
                } else {
                    FilterObj filterObj = new FilterObj();
                    filterObj.setFlag(401);
                    mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                            3, filterObj, false, null, null);
                }
                break;
            case 123:
                if (mainActivity.getCurrentPagePosition() == 3) {
                    mainActivity.sendToPage(3, 403, null);
                } else {
                    FilterObj filterObj = new FilterObj();
                    filterObj.setFlag(403);
                    mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                            3, filterObj, false, null, null);
                }
                break;
            case 150:
                goToHomePage(mainActivity, 2);
                break;
            case 170:
                OutCallNaviManager.openDataUpdatePageDownList(mainActivity);
                break;
            case 171:
                OutCallNaviManager.openDataUpdatePageCityList(mainActivity);
                break;
            case 172:
                OutCallNaviManager.openMyTripPage(mainActivity);
                break;
            case 173:
            case 174:
                OutCallNaviManager.showDestHistory(mainActivity);
                break;
            case 175:
                OutCallNaviManager.showFavoriteView(mainActivity);
                break;
            case 176:
                // Code 176 opens settings at position 1, while 190 and 197 open it at position 0.
                goToSettingPage(mainActivity, 1,
                        10014);
                break;
            case 190:
                goToSettingPage(mainActivity, 0,
                        10014);
                break;
            case 191:
            case 192:
                goToSettingPage(mainActivity, 0,
                        10020);
                break;
            case 194:
            case 196:
            case 203:
            case 210:
            case 211:
                // The flag passed is the inverse of the login state: a logged-in user gets isLogin
                // false, and a logged-out user gets true.
                if (isWXLogin(mainActivity)) {
                    startWechatLoginView(mainActivity, false);
                } else {
                    startWechatLoginView(mainActivity, true);
                }
                break;
            case 197:
                goToSettingPage(mainActivity, 0,
                        10014);
                break;
            case 200:
            case 201:
                goToLoginPage(mainActivity, false);
                break;
            case 202:
                goToLoginPage(mainActivity, false);
                break;
            case 204:
                goToHelpgPage(mainActivity, 3);
                break;
            case 205:
                goToHelpgPage(mainActivity, 2);
                break;
            case 206:
                // Page 5 is opened directly, with no check of the current page and no FilterObj.
                mainActivity.showPage(mainActivity.getCurrentPagePosition(),
                        5, null, false, null, null);
                break;
            default:
                break;
        }
    }

    public static void goNavPage(MainActivity mainActivity) {
        // A null activity is ignored; otherwise channel 2 is requested through
        // showPageByMuChannel.
        if (mainActivity != null) {
            mainActivity.showPageByMuChannel(2);
        }
    }

}
