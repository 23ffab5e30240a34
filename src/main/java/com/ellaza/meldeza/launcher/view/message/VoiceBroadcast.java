/*
 * Queues chat, break-in, location and weather messages and hands them one at a time to
 * AitalkManager for speech, or, for location messages, to a popup dialog. Callers fill the queues
 * and call startBroadcast, which posts START to this Handler. START picks one message in a fixed
 * order: location, then weather, then break-in, then live. AitalkManager reports back through
 * onStatus: 0 when speech starts and 1 when it ends. A normal end posts COMPLETE, which removes
 * the played message and posts START again while work remains; an end after stop(), pause() or
 * breakIn() restarts without removing anything.
 */
package com.ellaza.meldeza.launcher.view.message;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fgfda.android.launcher.R;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.bean.message.WeMessage;
import com.ellaza.meldeza.launcher.manager.MyPreferenceManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Being a Handler, every START, COMPLETE and REFRESH runs on the Looper of the thread that built
 * the singleton. The no-argument Handler constructor needs that thread to have a Looper, so the
 * first getInstance call must come from such a thread.
 */
public class VoiceBroadcast extends Handler implements AitalkManager.MessageBroadcastCallback {

    /**
     * Single listener, told directly when speech starts and through a posted REFRESH when it ends.
     */
    public interface BroadcastCallback {
        void onStatus();
    }

    /**
     * Private message codes for this Handler; only their distinctness matters.
     */
    private static final int START = 0x37;
    private static final int COMPLETE = 0x42;
    private static final int REFRESH = 0x4D;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built object. release()
     * sets it back to null, so the next getInstance builds a fresh instance.
     */
    private static volatile VoiceBroadcast sVoiceBroadcast = null;

    /**
     * Kept for the life of the singleton. When it is a MainActivity, start and end events are also
     * sent to its pages.
     */
    private Context mContext = null;
    /**
     * True while the spoken prompt from locationNotification is pending. It blocks a second prompt
     * and makes showLocationIfExist pause instead of start. onStatus(1), showTimerLocationIfExist,
     * clear and release reset it.
     */
    private boolean mNotifying = false;
    /**
     * Set by stop() and by breakIn while broadcasting, and reset when START is handled.
     * onStatus(1) reads it to tell a normal end, which posts COMPLETE and removes the message,
     * from an interrupted end, which keeps the message and restarts.
     */
    private boolean mStop = false;
    /**
     * Gate for startBroadcast. START sets it only in the location branch; other writers are
     * setBroadcasting, COMPLETE, the empty START branch, deleteLocationByMsgId and the
     * interrupted-end path.
     */
    private boolean mBroadcasting = false;
    /**
     * The message last taken by START. COMPLETE matches its id to remove it, and duplicateFilter
     * uses it so the entry now playing is never dropped.
     */
    private WeMessage mProcessMessage = null;
    /**
     * Live queue: messages are appended at the tail and played from the head, skipping muted
     * senders.
     */
    private List<WeMessage> mMessageQueue = null;
    /**
     * Break-in queue: breakIn replaces its whole content, and stop() empties it.
     */
    private List<WeMessage> mBreakQueue = null;
    /**
     * Newest-first location queue: addLocation inserts at index 0 and START reads index 0.
     */
    private List<WeMessage> mLocationQueue = null;
    private List<WeMessage> mWeatherQueue = null;
    private List<WeMessage> mCarLimitQueue = null;
    /**
     * Sender of the current message, or null for weather. isPlayingSourceId and the page
     * notifications read it.
     */
    private String mPlayingSid = null;
    /**
     * Records that this class paused news at speech start, so news is resumed once and only after
     * a normal end.
     */
    private boolean isStopNews = false;

    /**
     * Lets the first weather hint through even when mustFirst is true. It turns false only after a
     * hint is actually queued, so later mustFirst calls are dropped.
     */
    private boolean isFirstPlay = true;
    private String mWeatherContent;

    /**
     * START resets this to false; nothing else in this class reads or writes it.
     */
    public volatile boolean isReceive = false;

    private BroadcastCallback mBroadcastCallback = null;
    /**
     * Created lazily by pause(), so it stays null until the first pause with a non-empty break
     * queue. Every reader checks it for null.
     */
    private List<WeMessage> mTempBreakQueue = null;
    /**
     * Holding area for location messages that must not play yet. Entries move to mLocationQueue
     * only through the show methods or huStateHandler.
     */
    private List<WeMessage> mTempLocationQueue = null;
    private volatile boolean mStartAnima; // 开始播放动画
    private volatile boolean mStopAnimat; // 停止播放动画

    private boolean isWeatherWait; // 天气消息是否在等待播报

    /**
     * Every queue except mTempBreakQueue is created empty here, so those queues are never null
     * until the object is dropped.
     */
    private VoiceBroadcast(Context context) {
        this.mContext = context;
        this.mLocationQueue = new ArrayList<WeMessage>();
        this.mMessageQueue = new ArrayList<WeMessage>();
        this.mBreakQueue = new ArrayList<WeMessage>();
        this.mTempLocationQueue = new ArrayList<WeMessage>();
        this.mWeatherQueue = new ArrayList<WeMessage>();
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static VoiceBroadcast getInstance(Context context) {
        if (null != sVoiceBroadcast) {
            return sVoiceBroadcast;
        }
        synchronized (VoiceBroadcast.class) {
            if (null == sVoiceBroadcast) {
                sVoiceBroadcast = new VoiceBroadcast(context);
            }
        }
        return sVoiceBroadcast;
    }

    /**
     * Replaces any earlier callback; only one listener is held at a time.
     */
    public void addBroadcastCallback(BroadcastCallback broadcastCallback) {
        this.mBroadcastCallback = broadcastCallback;
    }

    public boolean isWeatherWait() {
        return isWeatherWait;
    }

    public void setWeatherWait(boolean weatherWait) {
        isWeatherWait = weatherWait;
    }

    /**
     * Appends without a duplicate check and without starting playback; the caller must call
     * startBroadcast afterwards.
     */
    public void addBroadcast(WeMessage weMessage) {
        this.mMessageQueue.add(weMessage);
        AppUtils.writeTxtToFile("wechat_link_log", "add a message in live queue(size:" + mMessageQueue.size() + ")");
    }

    // 添加天气提示
    public void addWeather(String content, boolean mustFirst) {
        // The content is stored before the empty check, so an empty value also makes a later
        // rePlayWeather return early.
        mWeatherContent = content;
        if (TextUtils.isEmpty(mWeatherContent)) {
            return;
        }

        // Trace: the first call with mustFirst=true passes because isFirstPlay is true. Once a
        // hint has been queued, another call with mustFirst=true is skipped. Any call with
        // mustFirst=false passes this check.
        if (isFirstPlay || !mustFirst) {
            // 是否开启天气提示
            if (MyPreferenceManager.getInstance(mContext).getHintWeatherMode()) {
                // The new message carries only content and a platform value. COMPLETE normally
                // drops the weather entry through clearWeather rather than by id.
                WeMessage mWeMessage = new WeMessage();
                mWeMessage.setContent(content);
                mWeMessage.setPlatform(5);
                mWeatherQueue.add(mWeMessage);
                // deleteInQueue checks this shared flag to decide whether the weather queue is
                // cleared after a completion.
                AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setWeatherWait(true);
                // Playback starts only when no call, navigation speech, other chat audio or
                // overlay view is active. Otherwise the hint waits in the queue, and a later
                // COMPLETE posts START because the weather queue is non-empty.
                if (!CommonUtil.isTelPhoneState(mContext) && !AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkNaviPlaying()
                        && !AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkWxPlaying() && !Configs.isShowAitalkView && !Configs.navi_Brocast && !Configs.isShowWXSendView) {
                    VoiceBroadcast.getInstance(mContext).startBroadcast();
                }
                isFirstPlay = false;
            }
        }
    }

    // 重播天气
    public void rePlayWeather() {
        // The queue is built in the constructor, so this check always passes. mustFirst=false
        // bypasses the first-play gate, and each call queues one more copy.
        if (mWeatherQueue != null) {
            addWeather(mWeatherContent, false);
        }
    }

    public void stopWeather() {
        // The flag and queue are cleared before stop(). stop() sets mStop, so the speech-end
        // callback takes the interrupted path and posts no COMPLETE for the weather message.
        resetBroadcastingFlag();
        clearWeather();
        stop();
    }

    public void clearWeather() {
        mWeatherQueue.clear();
    }

    /**
     * A null message is ignored. duplicateFilter first removes an older entry, then the new one
     * goes to the front, so the next START shows it first.
     */
    public void addLocation(WeMessage wm) {
        if (null == wm)
            return;

        duplicateFilter(mLocationQueue, wm);

        mLocationQueue.add(0, wm);
    }

    public void addTempLocation(WeMessage wm) {
        if (wm != null) {
            duplicateFilter(mTempLocationQueue, wm);
            mTempLocationQueue.add(0, wm);
        }
    }

    /* 消息去重 */
    private void duplicateFilter(List<WeMessage> weLinkMessages, WeMessage wm) {
        String sourceId = wm.getSourceId();
        String sourceIdPlaying = mProcessMessage == null ? null : mProcessMessage.getSourceId();
        String messageId = mProcessMessage == null ? null : mProcessMessage.getId();
        for (Iterator<WeMessage> iterator = weLinkMessages.iterator(); iterator.hasNext(); ) {
            WeMessage weLinkMessage = iterator.next();
            //判断是否是相同的用户
            String sourceIdCache = weLinkMessage.getSourceId();
            // This branch wins only for entries whose sender equals the playing sender; all other
            // entries fall through to the single same-sender removal.
            if (SoundRecordManager.getSoundRecordManager().isWXLocationScene && TextUtils.equals(sourceIdPlaying, sourceIdCache)) {
                String messageIdNew = wm.getId();
                String messageIdCache = weLinkMessage.getId();
                if (TextUtils.equals(messageIdCache, messageId) || TextUtils.equals(messageIdCache, messageIdNew)) {
                    continue;
                }
                iterator.remove();
            } else if (TextUtils.equals(sourceId, sourceIdCache)) {
                iterator.remove();
                break;
            }
        }
    }

    // 作用是添加缓存队列中
    public void locationNotification(WeMessage wm) {
        /*
           消息去重
            作为播报位置消息的缓存队列，这边也要判断重复的信息
         */
        duplicateFilter(mTempLocationQueue, wm);
        // The message stays in the cache and is not played until a show method or huStateHandler
        // promotes it.
        mTempLocationQueue.add(0, wm);
        // A short prompt is spoken only when no call, exit audio, reverse camera or local voice
        // session is active and no prompt is already pending. pause() saves pending break-ins and
        // stops current speech first.
        if (!Configs.isTelphoneState && !Configs.isOnExitAudio && !Configs.isRvcState && !Configs.isLocalVRState && !mNotifying) {
            mNotifying = true;
            pause();
            WeMessage notifyMessage = new WeMessage();
            notifyMessage.setContentType(4);
            notifyMessage.setPlatform(0);
            notifyMessage.setContent(mContext.getString(R.string.new_position_message));
            // Passing this routes the prompt's end to onStatus(1). There mNotifying is true, so
            // saved break-ins are restored and globeBroadcast is skipped.
            AitalkManager.getInstance(mContext).play(notifyMessage, this);
        }
    }

    public void setBroadcasting(boolean broadcasting) {
        AppUtils.writeTxtToFile("wechat_link_log", "setBroadcasting : " + broadcasting);
        this.mBroadcasting = broadcasting;
    }

    /**
     * Pending location messages go back to the end of the cache so they stop playing until
     * promoted again.
     */
    public void restoreLocationIfExist() {
        if (mLocationQueue.size() > 0) {
            //将之前正常的消息放入缓存
            mTempLocationQueue.addAll(mLocationQueue);
            mLocationQueue.clear();
        }
    }

    /**
     * Promotes cached messages to the front and clears mNotifying, but does not start playback.
     */
    public void showTimerLocationIfExist() {
        mNotifying = false;
        if (mTempLocationQueue.size() > 0) {
            //将之前缓存的消息存入正常的list
            mLocationQueue.addAll(0, mTempLocationQueue);
            mTempLocationQueue.clear();
        }
    }

    /**
     * With a prompt pending or a message playing, pause() stops the speech. Its interrupted end
     * then posts START, which finds the location queue non-empty.
     */
    public void showLocationIfExist() {
        if (!mTempLocationQueue.isEmpty()) {
            mLocationQueue.addAll(0, mTempLocationQueue);
            mTempLocationQueue.clear();
            if (!mNotifying && !mBroadcasting) {
                startBroadcast();
            } else {
                pause();
            }
        }
    }

    /**
     * Removes every location entry from that sender; a null or empty sender is ignored.
     */
    public void deleteLocation(String fromUser) {
        if (!TextUtils.isEmpty(fromUser)) {
            for (Iterator<WeMessage> iterator = mLocationQueue.iterator(); iterator.hasNext(); ) {
                WeMessage weMessageData = iterator.next();
                String fromUserId = weMessageData.getSourceId();
                if (TextUtils.equals(fromUser, fromUserId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes the first entry with that id. mBroadcasting is cleared even when nothing matched, so
     * the next startBroadcast can post START again.
     */
    public void deleteLocationByMsgId(String messageid) {
        for (Iterator<WeMessage> iterator = mLocationQueue.iterator(); iterator.hasNext(); ) {
            WeMessage weMessageData = iterator.next();
            String fromUserId = weMessageData.getId();
            if (TextUtils.equals(messageid, fromUserId)) {
                iterator.remove();
                break;
            }
        }
        mBroadcasting = false;
    }

    /**
     * Removes every live entry from that sender; a null or empty sender is ignored.
     */
    public void deleteMessage(String fromUser) {
        if (!TextUtils.isEmpty(fromUser)) {
            for (Iterator<WeMessage> iterator = mMessageQueue.iterator(); iterator.hasNext(); ) {
                WeMessage weMessageData = iterator.next();
                String fromUserId = weMessageData.getSourceId();
                if (TextUtils.equals(fromUser, fromUserId)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns the list itself, not a copy; callers that change it change the queue.
     */
    public List<WeMessage> getLiveBroadcastQueue() {
        return mMessageQueue;
    }

    public List<WeMessage> getLocationBroadcastQueue() {
        return mLocationQueue;
    }

    public List<WeMessage> getTempLocationBroadcastQueue() {
        return mTempLocationQueue;
    }

    public boolean hasLocationCache() {
        return mTempLocationQueue.size() > 0;
    }

    public List<WeMessage> getTempBreakQueue() {
        return mTempBreakQueue;
    }

    public void clearTempBreakQueue() {
        if (mTempBreakQueue != null) {
            mTempBreakQueue.clear();
        }
    }

    /**
     * The copy must come before stop(), because stop() empties mBreakQueue. The copy appends, so
     * the temporary queue keeps anything already in it.
     */
    public void pause() {
        AppUtils.writeTxtToFile("wechat_link_log", "VoiceBroadcast : pause");
        if (!mBreakQueue.isEmpty()) {
            if (mTempBreakQueue == null) {
                mTempBreakQueue = new ArrayList<WeMessage>();
            }
            mTempBreakQueue.addAll(mBreakQueue);
        }
        stop();
    }

    // 插话优先恢复播报
    public void resume() {
        AppUtils.writeTxtToFile("wechat_link_log", "VoiceBroadcast : resume");
        if (mTempBreakQueue != null && !mTempBreakQueue.isEmpty()) {
            breakIn(mTempBreakQueue);
            mTempBreakQueue.clear();
        } else {
            startBroadcast();
        }
    }

    /**
     * mStop is set before the engine stops, so the resulting speech-end callback takes the
     * interrupted path. Only the break queue is cleared; the other queues keep their messages.
     */
    public void stop() {
        mStop = true;
        mBreakQueue.clear();
        AitalkManager.getInstance(mContext).stop();
    }

    /**
     * Returns false whenever mBroadcasting is false, even if the ids match.
     */
    public boolean isPlayingSourceId(String sourceId) {
        if (!mBroadcasting) {
            return false;
        }
        return TextUtils.equals(mPlayingSid, sourceId);
    }

    public boolean isTTsStarted() {
        return mStartAnima;
    }

    public boolean isTTsStopped() {
        return mStopAnimat;
    }

    public boolean isMessagePlaying() {
        return mBroadcasting;
    }

    public void resetBroadcastingFlag() {
        mBroadcasting = false;
    }

    public void clearPlayingSid() {
        mPlayingSid = null;
    }

    public boolean isLiveIn() {
        return mMessageQueue.size() > 0;
    }

    public boolean isBreakIn() {
        return mBreakQueue.size() > 0;
    }

    public boolean isWeatherIn() {
        return mWeatherQueue.size() > 0;
    }

    public boolean isLocationIn() {
        return mLocationQueue.size() > 0;
    }

    public void clearMessageQueue() {
        this.mMessageQueue.clear();
    }

    /**
     * Replaces the break queue and saves the first sender's mute flag in preferences under its
     * source id. If a message is playing, its speech is stopped with mStop set, and the
     * interrupted end posts START. That START still prefers location and weather over the break
     * queue.
     */
    public void breakIn(List<WeMessage> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }

        mBreakQueue.clear();
        mBreakQueue.addAll(messageList);

        String sourceId = messageList.get(0).getSourceId();
        ContactInfo contactInfo = PlatformManager.getInstance(mContext).getUserInfoByUserName(sourceId);
        if (contactInfo != null) {
            MyPreferenceManager.getInstance(mContext).commitBoolean(sourceId, contactInfo.isMuted());
        }
        if (mBroadcasting) {
            mStop = true;
            PCMManager.getInstance(mContext).notifyCarStopPlayPCM(2);
            AitalkManager.getInstance(mContext).stop();
        } else {
            startBroadcast();
        }
    }

    /**
     * While mBroadcasting is true, calls do nothing; the playing message's end handling posts the
     * next START.
     */
    public void startBroadcast() {
        AppUtils.writeTxtToFile("wechat_link_log", "VoiceBroadcast startBroadcast :  mBroadcasting= " + mBroadcasting);
        LogManager.ds("pcm", "startBroadcast ");
        // START only runs later on the handler's looper; one pending START serves every call
        // made before it runs.
        if (!mBroadcasting && !hasMessages(START)) {
            Message message = Message.obtain(this, START);
            sendMessage(message);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Each START takes at most one message, checking location, weather, break-in and live
            // queues in that order.
            case START:
                isReceive = false;
                mStop = false;
                // When blocked, it returns without touching mBroadcasting or any queue, and
                // nothing reposts START. Playback continues only after some caller starts or
                // resumes it again.
                if (Configs.isTelphoneState || Configs.isShowAitalkView
                        || Configs.isOnExitAudio || Configs.isLocalVRState || Configs.isRvcState) {
                    return;
                }

                // Location messages are shown in a dialog, not spoken here. mBroadcasting stays
                // true, blocking startBroadcast until another method clears it, for example
                // deleteLocationByMsgId.
                if (!mLocationQueue.isEmpty()) {
                    mBroadcasting = true;
                    mProcessMessage = mLocationQueue.get(0);
                    mPlayingSid = mProcessMessage.getSourceId();

                    AppUtils.writeTxtToFile("wechat_link_log", "**********WechatMsg**********play a location msg: " + mProcessMessage.toString());
                    PopDialogManager.getInstance(mContext).showLocationDialog(mProcessMessage);
                    break;
                } else if (!mWeatherQueue.isEmpty()) {
                    mPlayingSid = null;
                    mProcessMessage = mWeatherQueue.get(0);

                    AppUtils.writeTxtToFile("wechat_link_log", "**********WechatMsg**********play a weather msg: " + (mProcessMessage == null ? "null" : mProcessMessage.toString()));
                    AitalkManager.getInstance(mContext).play(mProcessMessage, this);
                    break;
                } else if (!mBreakQueue.isEmpty()) {
                    mProcessMessage = mBreakQueue.get(0);
                    mPlayingSid = mProcessMessage.getSourceId();

                    globeBroadcast(0);

                    AppUtils.writeTxtToFile("wechat_link_log", "**********WechatMsg**********play a break msg: " + mProcessMessage.toString());
                    // If checkAudioReqState(0) returns true or navigation is speaking, nothing
                    // plays. The interception flag is set and the message stays queued.
                    boolean requestPcm = VoiceSourceRequestManager.getInstance(mContext).checkAudioReqState(0);
                    AppUtils.writeTxtToFile("wechat_link_log", "requestPcm=" + requestPcm);
                    if (!requestPcm && !AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkNaviPlaying()) {
                        AitalkManager.getInstance(mContext).play(mProcessMessage, this);
                    } else {
                        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setWXIntercept(true);
                    }
                    break;
                } else if (!mMessageQueue.isEmpty()) {
                    AppUtils.writeTxtToFile("tts", "mMessageQueue size: " + mMessageQueue.size());
                    AppUtils.writeTxtToFile("wechat_link_log", "mMessageQueue size: " + mMessageQueue.size());
                    // Muted messages leave the queue unspoken; messages with no contact info are
                    // skipped but not removed. Each `break` below leaves only this loop. If every
                    // message is skipped, nothing plays and mBroadcasting keeps its old value.
                    for (Iterator<WeMessage> iterator = mMessageQueue.iterator(); iterator.hasNext(); ) {
                        mProcessMessage = iterator.next();

                        AppUtils.writeTxtToFile("tts", "mProcessMessage: " + mProcessMessage.toString());
                        mPlayingSid = mProcessMessage.getSourceId();
                        // The contact is looked up for each message the loop visits, before the
                        // mute check.
                        ContactInfo data = PlatformManager.getInstance(mContext).getUserInfoByUserName(mProcessMessage.getSourceId());

                        globeBroadcast(0);

                        // 消息被临时静音时不播报
                        if (mProcessMessage.isMute()) {
                            AppUtils.writeTxtToFile("tts", "mProcessMessage name : " + mProcessMessage.getContent() + "isMute:" + mProcessMessage.isMute());
                            AppUtils.writeTxtToFile("wechat_link_log", "mProcessMessage name : " + mProcessMessage.getContent() + "isMute:" + mProcessMessage.isMute());
                            iterator.remove();

                        } else if (data != null) {
                            MyPreferenceManager.getInstance(mContext).commitBoolean(mPlayingSid, data.isMuted());
                            if (!data.isMuted()) {
                                boolean requestPcm = VoiceSourceRequestManager.getInstance(mContext).checkAudioReqState(0);
                                boolean b = AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkNaviPlaying();
                                LogManager.ds("yuwei", "VoiceBroadcast handler START :  requestPcm= " + requestPcm + " & b=" + b);
                                if (!requestPcm && !AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkNaviPlaying()) {
                                    LogManager.ds("yuwei", "VoiceBroadcast handler START :  mProcessMessage= " + mProcessMessage.toString());
                                    AitalkManager.getInstance(mContext).play(mProcessMessage, this);
                                    break;
                                } else {
                                    // Both calls take the values written here. The message stays
                                    // at its place in the queue for a later START.
                                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.checkInterrupt(2);
                                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setWXIntercept(true);
                                    break;
                                }
                            } else {
                                AppUtils.writeTxtToFile("tts", "friend: name : " + data.getNickName() + "  isMute:" + data.isMuted());
                                AppUtils.writeTxtToFile("wechat_link_log", "friend: name : " + data.getNickName() + "  isMute:" + data.isMuted());
                                iterator.remove();
                            }
                        }
                    }
                } else {
                    // All four queues are empty, so the broadcasting flag is cleared and nothing
                    // is played.
                    mBroadcasting = false;
                    AppUtils.writeTxtToFile("wechat_link_log", "play a empty msg: " + "go to complete");
                }
                break;
            // Runs only after a normal speech end. It tells the listener, removes the played
            // message, updates the audio state and page, then posts the next START or gives up
            // audio focus.
            case COMPLETE:
                mBroadcasting = false;
                LogManager.d("pcm", "COMPLETE:: complete broadcast");

                AppUtils.writeTxtToFile("wechat_link_log", "complete broadcast");
                // A null message yields 1, which differs from 3, so the listener is called even
                // with a null message.
                int type = mProcessMessage == null ? 1 : mProcessMessage.getContentType();
                if (type != 3) {
                    PlatformManager.getInstance(mContext).getMessageListenerManager().onReceive(mProcessMessage, 0);
                }
                deleteInQueue();
                boolean haveMessage = (isLiveIn() || isBreakIn());
                LogManager.d("pcm", "haveMessage:: " + haveMessage);
                // Only live and break queues count toward haveMessage. A waiting location or
                // weather message does not stop the audio state from being released.
                if (GlobalConfig.isPcmSupport() == false || !Configs.isConnectCar) {
                    if (!haveMessage) {
                        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setAudioState(2, false);
                    }
                }

                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).sendToPage(1, 221, mPlayingSid);
                }

                // Pending location messages take over first and skip the focus release below. For
                // other queues, START is posted and focus may still be released in the same pass.
                if (!Configs.isTelphoneState && !Configs.isLocalVRState && !Configs.isRvcState) {
                    if (!mLocationQueue.isEmpty()) {
                        sendEmptyMessage(START);
                        break;
                    }

                    if (!mMessageQueue.isEmpty() || !mBreakQueue.isEmpty() || !mWeatherQueue.isEmpty()) {
                        sendEmptyMessage(START);
                    }

                    // mStop was reset by the last START. If stop() ran since then, focus is kept.
                    if (!mStop && !Configs.isShowAitalkView) {
                        AudioManager mAudioM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        mAudioM.abandonAudioFocus(AitalkManager.getInstance(mContext).mAudioFocusChangeListener);
                    }
                }
                break;
            case REFRESH:
                if (mBroadcastCallback != null) {
                    mBroadcastCallback.onStatus();
                }
                break;
        }
    }

    /**
     * When weather is queued and AudioStateManager no longer has weather waiting, only the weather
     * queue is cleared, and mProcessMessage is kept. Otherwise the first entry whose id equals the
     * played id is removed from each of the location, live and break queues, and mProcessMessage
     * becomes null.
     */
    private void deleteInQueue() {
        AppUtils.writeTxtToFile("wechat_link_log", "deleteInQueue");
        if (!mWeatherQueue.isEmpty() && !AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.isWeatherWait()) {
            AppUtils.writeTxtToFile("wechat_link_log", "clear weather msg");
            clearWeather();
        } else {
            if (!mLocationQueue.isEmpty()) {
                for (Iterator<WeMessage> iterator = mLocationQueue.iterator(); iterator
                        .hasNext(); ) {
                    String idTemp = iterator.next().getId();
                    String idPlaying = mProcessMessage == null ? null : mProcessMessage
                            .getId();
                    String contentPlaying = mProcessMessage == null ? null : mProcessMessage.toString();
                    if (TextUtils.equals(idTemp, idPlaying)) {
                        AppUtils.writeTxtToFile("wechat_link_log", "delete a location msg: " + contentPlaying);
                        iterator.remove();
                        break;
                    }
                }
            }

            if (!mMessageQueue.isEmpty()) {
                for (Iterator<WeMessage> iterator = mMessageQueue.iterator(); iterator
                        .hasNext(); ) {
                    String idTemp = iterator.next().getId();
                    String idPlaying = mProcessMessage == null ? null : mProcessMessage
                            .getId();
                    String contentPlaying = mProcessMessage == null ? null : mProcessMessage.toString();
                    if (TextUtils.equals(idTemp, idPlaying)) {
                        AppUtils.writeTxtToFile("wechat_link_log", "delete a live msg: " + contentPlaying);
                        iterator.remove();
                        break;
                    }
                }
            }

            if (!mBreakQueue.isEmpty()) {
                for (Iterator<WeMessage> iterator = mBreakQueue.iterator(); iterator
                        .hasNext(); ) {
                    String idTemp = iterator.next().getId();
                    String idPlaying = mProcessMessage == null ? null : mProcessMessage
                            .getId();
                    String contentPlaying = mProcessMessage == null ? null : mProcessMessage.toString();
                    if (TextUtils.equals(idTemp, idPlaying)) {
                        AppUtils.writeTxtToFile("wechat_link_log", "-------delete a break msg: " + contentPlaying);
                        iterator.remove();
                        break;
                    }
                }
            }
            mProcessMessage = null;
        }
    }

    /**
     * Status 0 marks speech start and 1 marks speech end; other values only reach the log.
     */
    @Override
    public void onStatus(int status) {
        // 控制动画开启与关闭
        AppUtils.writeTxtToFile("wechat_link_log", "VB onStatus status=====" + status);
        switch (status) {
            case 0:
                mStartAnima = true;
                mStopAnimat = false;
                if (mBroadcastCallback != null) {
                    mBroadcastCallback.onStatus();
                }
                // 微信消息播报开始时暂停新闻
                if (mContext instanceof MainActivity) {
                    ((MainActivity) mContext).sendToPage(1, 220, mPlayingSid);
                    // News is paused only when it is playing and no car is connected. isStopNews
                    // records this so the end handler resumes it.
                    if (Configs.NEWSPLAY && !Configs.isConnectCar) {
                        isStopNews = true;
                        ((MainActivity) mContext).sendToPage(10019, 25, (30));
                        ((MainActivity) mContext).sendToPage(10001, 24, (30));
                    }
                }
                break;
            case 1:
                mStartAnima = false;
                mStopAnimat = true;
                // The callback for the end is posted as REFRESH, so it runs later on the handler
                // thread, unlike the direct call at start.
                Message message = Message.obtain(this, REFRESH);
                sendMessage(message);
                AppUtils.writeTxtToFile("wechat_link_log", "huState=" + huState + " & mNotifying=" + mNotifying);
                // After huStateHandler, an end only clears the flags. No COMPLETE is sent, so the
                // message stays queued for broadcastRun to resume.
                if (huState) {
                    mBroadcasting = false;
                    mPlayingSid = null;
                    break;
                }
                // The prompt from locationNotification has ended. Break-ins saved by pause() go
                // back into the break queue, and globeBroadcast(1) is skipped.
                if (mNotifying) {
                    mNotifying = false;
                    if (mTempBreakQueue != null && !mTempBreakQueue.isEmpty()) {
                        mBreakQueue.addAll(mTempBreakQueue);
                        mTempBreakQueue.clear();
                    }
                } else {
                    globeBroadcast(1);
                }
                AppUtils.writeTxtToFile("wechat_link_log", "mStop=" + mStop);
                // A normal end posts COMPLETE. isStopNews is set only when mContext is a
                // MainActivity, so the casts below can rely on that.
                if (!mStop) {
                    sendEmptyMessage(COMPLETE);
                    // 微信消息播报完成时播放新闻
                    if (isStopNews && !Configs.isConnectCar) {
                        isStopNews = false;
                        ((MainActivity) mContext).sendToPage(10019, 25, (31));
                        ((MainActivity) mContext).sendToPage(10001, 24, (31));
                    }
                    break;
                } else {
                    // Interrupted end: the message is not removed. A restart is posted for
                    // location, then live, then break-in; queued weather is not included here.
                    if (GlobalConfig.isPcmSupport() == false || !Configs.isConnectCar) {
                        AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.setAudioState(2, false);
                    }
                    mBroadcasting = false;
                    mPlayingSid = null;

                    LogManager.d("pcm", "VB STATUS_SOUND_END isOnExitAudio=" + Configs.isOnExitAudio + " &isTelphoneState=" + Configs.isTelphoneState + " &isWXIntercept=" + AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.isWXIntercept() + " &isShowAitalkView=" + Configs.isShowAitalkView + " &isShowWXSendView=" + Configs.isShowWXSendView);
                    if (!Configs.isTelphoneState && !Configs.isOnExitAudio && !Configs.isLocalVRState && !Configs.isRvcState
                            && !AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.isWXIntercept()
                            && !Configs.isShowAitalkView && !Configs.isShowWXSendView) {
                        if (!mLocationQueue.isEmpty()) {
                            sendEmptyMessage(START);
                            break;
                        }

                        if (!mMessageQueue.isEmpty()) {
                            sendEmptyMessage(START);
                            break;
                        }
                        if (!mBreakQueue.isEmpty()) {
                            sendEmptyMessage(START);
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Acts only on messages with a non-empty sourceId2. It looks up the contact for sourceId
     * through the web platform and finds the member keyed by sourceId2. It reports with that
     * member when found; otherwise it reports with a null member, and contactInfo may also be null
     * then.
     */
    private void globeBroadcast(int status) {
        if (mProcessMessage != null) {
            String sourceId = mProcessMessage.getSourceId();
            String sourceId2 = mProcessMessage.getSourceId2();
            if (!TextUtils.isEmpty(sourceId2)) {
                ContactInfo contactInfo = PlatformManager.getInstance(mContext)
                        .getWebWXPlatform().getUserInfoByUserName(sourceId);
                if (contactInfo != null) {
                    HashMap<String, MemberBean> memberMaps = contactInfo.getMemberMaps();
                    if (memberMaps != null && memberMaps.containsKey(sourceId2)) {
                        MemberBean memberbean = memberMaps.get(sourceId2);
                        if (memberbean != null) {
                            PlatformManager.getInstance(mContext).getMessageListenerManager().onGlobeBroadcastListener(contactInfo, memberbean, status);
                            return;
                        }
                    }
                }
                PlatformManager.getInstance(mContext).getMessageListenerManager().onGlobeBroadcastListener(contactInfo, null, status);
            }
        }
    }

    /**
     * Empties every queue except weather. Speech is stopped only when mBroadcasting is true, then
     * the flags, playing sender and prompt state are reset.
     */
    public void clear() {
        if (!mBreakQueue.isEmpty()) {
            mBreakQueue.clear();
        }

        this.mMessageQueue.clear();
        this.mLocationQueue.clear();
        this.mTempLocationQueue.clear();
        if(mTempBreakQueue!=null) {
            this.mTempBreakQueue.clear();
        }
        if (mBroadcasting) {
            stop();
        }
        mBroadcasting = false;
        mPlayingSid = null;
        mNotifying = false;
    }

    /**
     * Drops pending START and COMPLETE, empties all queues and resets every flag. It also nulls
     * the singleton, so the next getInstance builds a new object while this one keeps its Handler
     * role.
     */
    public void release() {
        removeMessages(START);
        removeMessages(COMPLETE);
        mBroadcasting = false;
        mLocationQueue.clear();
        if (mTempBreakQueue != null) {
            mTempBreakQueue.clear();
        }
        mMessageQueue.clear();
        mBreakQueue.clear();
        mWeatherQueue.clear();
        mTempLocationQueue.clear();
        mNotifying = false;
        mPlayingSid = null;
        mProcessMessage = null;
        mStartAnima = false;
        mStopAnimat = false;
        mStop = false;
        sVoiceBroadcast = null;
    }

    public String getmPlayingSid() {
        return mPlayingSid;
    }

    /**
     * Set by huStateHandler so the next speech end in onStatus(1) only resets flags instead of
     * posting COMPLETE or restarting.
     */
    private boolean huState;

    /**
     * Stops speech and promotes cached location messages to the front. Then it closes a showing
     * location dialog, or schedules resume after 80 ms when live or break messages wait, or simply
     * clears huState.
     */
    public void huStateHandler(int callState) {
        huState = true;
        AitalkManager.getInstance(mContext).stop();
        if (!mTempLocationQueue.isEmpty()) {
            mBroadcasting = false;
            mLocationQueue.addAll(0, mTempLocationQueue);
            mTempLocationQueue.clear();
        }
        // The location and last branches clear huState here; broadcastRun clears it otherwise.
        if (isLocationIn() && PopDialogManager.getInstance(mContext).isWXLocationShowing()) {
            PopDialogManager.getInstance(mContext).onStopWXLocation();
            huState = false;
        } else if (isLiveIn() || isBreakIn()) {
            // Removing first means repeated calls within 80 ms leave only one pending run.
            removeCallbacks(broadcastRun);
            postDelayed(broadcastRun, 80);
        } else {
            huState = false;
        }
    }

    /**
     * huState is cleared before resume, so the next speech end follows the normal onStatus path.
     */
    private Runnable broadcastRun = new Runnable() {
        public void run() {
            huState = false;
            resume();
        }
    };

}
