/*
 * Tracks which PCM audio sources are playing (by the code's own labels: 0 navigation, 1 music, 2
 * WX TTS, 3 weather, 4 wakeup, 5 news, 6 background wakeup) and which source a higher-priority one
 * displaced, so the displaced source can be resumed later. Callers ask checkInterrupt for the mark
 * to play under. checkPcmRequest then records who displaces whom, and checkResponse pauses the
 * displaced source through its registered listener. parsePcmPlayCallback and setAudioState turn
 * start and end events into play flags and resumes. The *CurSourceState fields hold a displaced
 * source id, with 0 for none, and are shared by all these methods.
 */
package com.ellaza.meldeza.launcher.pcm.audioMix;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.PcmMusicCallBackListener;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.ByteUtil;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Held as a lazily created singleton. Every public method reads and writes the same play flags and
 * interrupt-record fields, so the result of a call depends on the calls made before it.
 */
public class AudioStateManager {
    /**
     * 获取单例
     *
     * @return
     */
    public static AudioStateManager getInstance() {
        // The first call triggers initialization of InstanceHolder, so the instance is built only
        // when first requested. MainActivity.getInstance() must already return the activity at
        // that moment.
        return AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER;
    }

    public static class InstanceHolder {
        /**
         * Class initialization of the holder runs once, so the instance is created once without
         * explicit locking.
         */
        public final static AudioStateManager AUDIO_STATE_MANAGER = new AudioStateManager(MainActivity.getInstance().getApplicationContext());
    }

    /**
     * Set from outside. When navigation ends and no news or source 2 resume is pending, a true
     * value makes onNaviSourcePlayState resume source 3 on the TTS listener.
     */
    private boolean isWeatherWait; // 天气: 是否处于中断等待状态
    /**
     * Source that navigation, or noise-reduction playback, displaced: 2, 3, 5 or 6, with 0 for
     * none. Navigation end resumes it only for 2 and 5. The other end handlers set it to 2 or 5
     * when they must defer their resume because navigation or noise reduction is still active.
     */
    private int pcmCurSourceState;// 导航，天气，微信,唤醒当前播放的优先级别，根据该状态去恢复
    /**
     * Source that source 2 displaced when it started (5, 3 or 6). When source 2 ends, only the
     * value 5 leads to a news resume; any other value is cleared.
     */
    private int pcmWXCurSourceState;// 微信当前播放的优先级别,根据该状态去恢复
    /**
     * Set to 5 when weather starts while news plays. onLASourcePlayState tests it for 2 and then
     * resets it to 0 on every weather end.
     */
    private int pcmWeatherCurSourceState;// 天气当前播放的优先级别,根据该状态去恢复
    /**
     * Source that background wakeup displaced (2, 3 or 5), set in checkPcmRequest case 6 and reset
     * to 0 when background wakeup ends.
     */
    private int pcmBackgroundVRCurSourceState;// 唤醒当前播放的优先级别,根据该状态去恢复
    /**
     * Source that news displaced (2, 3 or 6). checkInterrupt also sets it to 2 when news is held
     * back while source 2 is pending. A value of 2 makes news end resume source 2.
     */
    private int pcmNewsCurSourceState;// 新闻当前播放的优先级别,根据该状态去恢复

    private boolean isNaviPlaying; // 导航是否在播放
    private boolean isLAPlaying; // 天气是否在播放
    private boolean isVRPlaying;// VR是否在播放
    private boolean isWCPlaying; // 微信是否在播放
    private boolean isNewsPlaying; // 新闻是否在播放
    private boolean isBackgroundVRPlaying;// 后台对接是否在播放的播放
    /**
     * Set true each time source 2 is paused for another source. Navigation end reads it together
     * with VoiceBroadcast.isLiveIn() to decide whether to resume source 2.
     */
    private boolean isWXIntercept;// 是否被微信中断
    /**
     * While true, checkInterrupt turns mark 0 or 1 into 7.
     */
    private boolean isTelplaying;// 如果电话呼入，打断继续音频电话;

    /**
     * One-shot: the music end callback calls musicEnd and then drops the reference, so a listener
     * must be set again for each music playback.
     */
    private PcmMusicCallBackListener pcmMusicCallBackListener;// 音乐回调

    private Context context;
    private boolean isRvcOrLocalVrState;
    /**
     * While set, needInterruptPcmData reports true for every source except 4.
     */
    private boolean isAitalkMute;

    public boolean isAitalkMute() {
        return isAitalkMute;
    }

    public void setAitalkMute(boolean AitalkMute) {
        isAitalkMute = AitalkMute;
    }

    public void setIsRvcState(boolean isRvcState) {
        this.isRvcOrLocalVrState = isRvcState;
    }

    /**
     * 音源类型
     */
    public enum TypeEnum {
        SOUND_NAVI,// 0导航
        SOUND_MUSIC,// 1音乐
        /**
         * Sources 2, 3, 4 and 6 all share this one listener key, as mapped in
         * fetchAudioStateListener, so a single listener receives their start, end, pause and
         * resume calls.
         */
        SOUND_TTS,// 2微信tts, 3天气
        SOUND_NEWS// 5新闻
    }

    private AudioStateManager(Context context) {
        // Keeps the application context, which is passed to the VoiceSourceRequestManager,
        // VoiceBroadcast and PopDialogManager lookups.
        this.context = context.getApplicationContext();
    }

    /**
     * 天气是否处于中断等待状态
     *
     * @return
     */
    public boolean isWeatherWait() {
        return isWeatherWait;
    }

    /**
     * 设置天气中断等待状态
     *
     * @param isWeatherWait
     */
    public void setWeatherWait(boolean isWeatherWait) {
        this.isWeatherWait = isWeatherWait;
    }

    /**
     * 是否中断微信
     *
     * @param WXIntercept
     */
    public void setWXIntercept(boolean WXIntercept) {
        isWXIntercept = WXIntercept;
    }

    public boolean isWXIntercept() {
        return isWXIntercept;
    }

    public void setPcmMusicCallBackListener(PcmMusicCallBackListener pcmMusicCallBackListener) {
        this.pcmMusicCallBackListener = pcmMusicCallBackListener;
    }

    /**
     * 设置电话状态
     *
     * @param telplaying
     */
    public void setTelplaying(boolean telplaying) {
        isTelplaying = telplaying;
    }

    public boolean isTelplaying() {
        return isTelplaying;
    }

    /**
     * 音频队列.
     */
    private ConcurrentHashMap<TypeEnum, AudioStateListener> audioStateListeners = new ConcurrentHashMap<>();

    /**
     * 注册音频状态变化.
     *
     * @param audioStateListener
     */
    public void registerAudioStateListener(AudioStateListener audioStateListener, TypeEnum audioType) {
        // One listener per type: registering again for the same type replaces the earlier
        // listener.
        audioStateListeners.put(audioType, audioStateListener);
    }

    /**
     * 解注册音频状态变化.
     *
     * @param audioType
     */
    public void unRegisterAudioStateListener(TypeEnum audioType) {
        audioStateListeners.remove(audioType);
    }


    /**
     * 解注册所有音频状态.
     */
    public void unRegisterAllAudioStateListener() {
        if (audioStateListeners != null) {
            audioStateListeners.clear();
        }
    }

    /**
     * 获取对应模块状态.
     *
     * @param audioType
     * @return
     */
    public AudioStateListener getAudioStateListener(TypeEnum audioType) {
        // Returns null when no listener is registered for the type.
        return audioStateListeners.containsKey(audioType) ? audioStateListeners.get(audioType) : null;
    }

    /**
     * 解析pcm播放时的回调
     *
     * @param data
     */
    public void parsePcmPlayCallback(byte[] data) {
        // A null result skips all handling, including the per-source state update.
        int[] commandSource = ByteUtil.getCommandSource(data); //16进制[sourceId,commandId]
        if (commandSource != null) {
            int sourceId = commandSource[0];
            int commandId = commandSource[1];
            LogManager.d("TTS_PCM", "AudioStateManager parsePcmPlayCallback : sourceId = " + sourceId + ", commandId = " + commandId);
            //被打断后的播放了，需要重新发送TTS_START
            AudioStateListener audioStateListener = fetchAudioStateListener(sourceId);
            // The listener is notified before the per-source handler below runs, so at that moment
            // it sees the flags as they were before this callback. Example: source 0 with 40020
            // first calls soundEnd(0) on the SOUND_NAVI listener, then
            // onNaviSourcePlayState(40020).
            if (audioStateListener != null) {
                // 40010: 开始播放, 40020: 播放结束
                if (commandId == 40010) {
                    //微信暂停后此时微信会播放
                    if (sourceId != 3 && sourceId != 2) {
                        // Start events for sources 2 and 3 are not forwarded, because
                        // checkPcmRequest already sends soundStart for them when connected. End
                        // events are forwarded for all sources.
                        audioStateListener.soundStart(sourceId);
                    }
                } else if (commandId == 40020) {
                    audioStateListener.soundEnd(sourceId);
                }
            }
            // An unknown sourceId matches no case here and got no listener above, so it changes
            // nothing.
            switch (sourceId) {
                case 0:// 导航
                    LogManager.d("wechat_link_log","sourceId: " + sourceId +"commandId:: "+commandId);
                    onNaviSourcePlayState(commandId);
                    break;
                case 1:// 音乐
                    onMusicSourePlayState(commandId);
                    break;
                case 2:// 微信TTS
                    onWXSourcePlayState(commandId);
                    break;
                case 3:// 天气
                    onLASourcePlayState(commandId);
                    break;
                case 4:// 唤醒
                    onVrSourcePlayState(commandId);
                    break;
                case 5:// 新闻
                    onNewsSourcePlayState(commandId);
                    break;
                case 6:// 主机唤醒 替换微信Tts
                    onBackgroundVRSourcePlayState(commandId);
                    break;
            }
        }
    }

    /**
     * Tracks source 4 only; wakeup end resumes nothing.
     */
    private void onVrSourcePlayState(int commandId) {
        if (commandId == 40010) {
            isVRPlaying = true;
        } else if (commandId == 40020) {
            isVRPlaying = false;
        }
    }

    private void onMusicSourePlayState(int commandId) {
        // Music handles only the end event; the start event is ignored.
        if (commandId == 40020) {
            if (pcmMusicCallBackListener != null) {
                pcmMusicCallBackListener.musicEnd();
                pcmMusicCallBackListener = null;
            }
        }
    }

    /**
     * Maps a source id to its listener key, and returns null for unknown ids. Navigation end also
     * calls it with a stored record (2 or 5) to find which listener to resume.
     */
    private AudioStateListener fetchAudioStateListener(int sourceId) {
        AudioStateListener listener = null;
        switch (sourceId) {
            case 0:// 导航
                listener = getAudioStateListener(TypeEnum.SOUND_NAVI);
                break;
            case 1:// 音乐
                listener = getAudioStateListener(TypeEnum.SOUND_MUSIC);
                break;
            case 2:// 微信TTS
            case 3:// 天气
            case 4:// 唤醒
            case 6:// 主机唤醒 替换微信Tts
                listener = getAudioStateListener(TypeEnum.SOUND_TTS);
                break;
            case 5:// 新闻
                listener = getAudioStateListener(TypeEnum.SOUND_NEWS);
                break;
        }
        return listener;
    }

    /**
     * 唤醒播放状态
     *
     * @param playState
     */
    private void onBackgroundVRSourcePlayState(int playState) {
        // Handles background wakeup end. If it had displaced source 2, source 2 is resumed now,
        // unless navigation or noise reduction is playing. In that case the resume is handed to
        // navigation end by setting pcmCurSourceState to 2.
        if (playState == 40010) {
            isBackgroundVRPlaying = true;
        } else if (playState == 40020) {
            isBackgroundVRPlaying = false;
            //暂停状态恢复
            if (pcmBackgroundVRCurSourceState == 2) {
                boolean requestPcm = VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0); // 检查降噪播放
                if (!isNaviPlaying && !requestPcm) {
                    audioStateListeners.get(TypeEnum.SOUND_TTS).soundResume(2);
                } else {
                    pcmCurSourceState = 2;
                }
            }
            // Reset on both paths, so a deferred resume lives only in pcmCurSourceState after this
            // point.
            pcmBackgroundVRCurSourceState = 0;
        }
    }

    /**
     * 天气播放状态
     *
     * @param playState
     */
    private void onLASourcePlayState(int playState) {
        if (playState == 40010) {
            isLAPlaying = true;
        } else if (playState == 40020) {
            isLAPlaying = false;
            //暂停状态（微信）恢复处理
            if (pcmWeatherCurSourceState == 2) {
                // Same deferral rule as background wakeup: resume source 2 directly, or record 2
                // in pcmCurSourceState when navigation or noise reduction blocks it.
                boolean requestPcm = VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0); // 检查降噪播放
                if (isNaviPlaying || requestPcm) {
                    pcmCurSourceState = 2;
                } else {
                    audioStateListeners.get(TypeEnum.SOUND_TTS).soundResume(2);
                }
            }
            pcmWeatherCurSourceState = 0;
        }
    }

    /**
     * 导航播放状态.
     *
     * @param playState
     */
    private void onNaviSourcePlayState(int playState) {
        if (playState == 40010) {
            isNaviPlaying = true;
        } else if (playState == 40020) {
            LogManager.d("wechat_link_log","pcmCurSourceState: "+pcmCurSourceState);
            // Cleared before the checks below, so within this method the !isNaviPlaying tests
            // always pass. Only the noise-reduction request can block a resume here.
            isNaviPlaying = false;
            // 检查恢复被打断的其他tts
            if (pcmCurSourceState == 5 || pcmCurSourceState == 2) { // 被新闻或微信打断
                // A pending news (5) or source 2 record takes precedence over the weather and
                // live-in branches. Example: news was playing and navigation started, so 5 was
                // stored. At navigation end with no noise-reduction request, the SOUND_NEWS
                // listener gets soundResume(5) and the record returns to 0. If noise reduction is
                // active, the 5 stays for a later navigation end.
                boolean requestPcm = VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0); // 检查降噪播放
                if (!requestPcm && !isNaviPlaying) { // 降噪没有播放且导航没有播
                    AudioStateListener audioStateListener = fetchAudioStateListener(pcmCurSourceState);
                    if (audioStateListener != null) {
                        audioStateListener.soundResume(pcmCurSourceState);
                    }
                    pcmCurSourceState = 0;
                }
            } else if (isWeatherWait()) { // 天气
                LogManager.d("wechat_link_log","requestPcm; isnaviplaying: "+isNaviPlaying);
                // The weather wait branch resumes source 3 without checking noise reduction and
                // leaves pcmCurSourceState unchanged.
                AudioStateListener audioStateListener = audioStateListeners.get(TypeEnum.SOUND_TTS);
                if (audioStateListener != null) {
                    audioStateListener.soundResume(3);
                }
            }else { // 微信
                LogManager.d("wechat_link_log","requestPcm; isLiveIn: "+VoiceBroadcast.getInstance(context).isLiveIn()
                                    +"isWXIntercept::"+this.isWXIntercept());
                // Source 2 is resumed here only when VoiceBroadcast reports live-in and source 2
                // was paused by an interrupt; otherwise this branch does nothing.
                if (VoiceBroadcast.getInstance(context).isLiveIn() && isWXIntercept()) {
                    boolean requestPcm = VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0); // 检查降噪播放
                    LogManager.d("wechat_link_log","requestPcm; requestPcm::"+requestPcm+"isNaviPlaying:: "+isNaviPlaying);
                    if (!requestPcm && !isNaviPlaying) { // 降噪没有播放且导航没有播
                        AudioStateListener audioStateListener = audioStateListeners.get(TypeEnum.SOUND_TTS);
                        if (audioStateListener != null) {
                            audioStateListener.soundResume(2);
                        }
                        pcmCurSourceState = 0;
                    } else { // 降噪正在播放或导航正在播
                        // Keeping 2 lets the next navigation end retry through the first branch.
                        pcmCurSourceState = 2;
                    }
                }
            }
        }
    }

    /**
     * 新闻播放状态.
     *
     * @param playState
     */
    private void onNewsSourcePlayState(int playState) {
        // Only the end event is handled. isNewsPlaying becomes true through checkPcmRequest(5) or
        // setAudioState, not through the start callback.
        if (playState == 40020) {
            isNewsPlaying = false;
            // 暂停状态恢复处理
            if (pcmNewsCurSourceState == 2) { // 新闻优先级大于微信
                boolean requestPcm = VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0); // 检查降噪播放
                // Resumes source 2 unless navigation and noise reduction are both active. On that
                // deferred path pcmNewsCurSourceState stays 2.
                if (!isNaviPlaying || !requestPcm) {
                    // 恢复微信播放
                    audioStateListeners.get(TypeEnum.SOUND_TTS).soundResume(2);
                    pcmNewsCurSourceState = 0;
                } else {
                    pcmCurSourceState = 2;
                }
            } else {
                pcmNewsCurSourceState = 0;
            }
            // Called on every news end, whatever happened to the resume.
            if (newsEndFromCarListener != null) {
                newsEndFromCarListener.onNewsEndFromCar();
            }
        }
    }

    /**
     * 微信播放状态.
     *
     * @param playState
     */
    private void onWXSourcePlayState(int playState) {
        if (playState == 40010) {
            isWCPlaying = true;
        } else if (playState == 40020) {
            isWCPlaying = false;
            LogManager.d("pcm", "pcmWXCurSourceState:: " + pcmWXCurSourceState);
            // When source 2 had displaced news, news is resumed unless navigation and noise
            // reduction are both active. In that case pcmWXCurSourceState keeps 5 and
            // pcmCurSourceState becomes 5, so navigation end resumes news instead.
            if (pcmWXCurSourceState == 5) { // 暂停状态恢复处理
                boolean requestPcm = VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0); // 检查降噪播放
                if (!isNaviPlaying || !requestPcm) {
                    // 恢复新闻播放
                    AudioStateListener audioStateListener = audioStateListeners.get(TypeEnum.SOUND_NEWS);
                    if (audioStateListener != null) {
                        audioStateListener.soundResume(5);
                    }
                    pcmWXCurSourceState = 0;
                } else {
                    pcmCurSourceState = 5;
                }
            } else {
                pcmWXCurSourceState = 0;
            }
        }
    }

    /**
     * pcm 播放前的必须检查
     *
     * @param mark
     * @return
     */
    public int checkInterrupt(int mark) {
        // Returns the mark the caller should play under. The input comes back unchanged when
        // nothing blocks it, and marks 4 and other unlisted values always pass through. Example:
        // mark 5 while navigation plays and pcmCurSourceState is 2 returns 0. It records news as
        // pending in pcmCurSourceState (5) and notes in pcmNewsCurSourceState that source 2 still
        // waits behind it.
        switch (mark) {
            case 0:// 导航
                if (isTelplaying) {
                    mark = 7; // 电话播放
                }
                break;
            case 1:// 音乐
                if (isTelplaying) {
                    mark = 7; // 电话播放
                }
                break;
            case 5:// 新闻：导航、微信
                if (isNaviPlaying || VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0)) {
                    if (pcmCurSourceState == 2) {
                        pcmCurSourceState = 5;
                        pcmNewsCurSourceState = 2;
                    } else {
                        pcmCurSourceState = 5;
                    }
                    mark = 0;
                }
                break;
            case 3:// 天气：导航、微信
            case 6:
                // Weather and background wakeup drop to mark 0 only while navigation plays. Noise
                // reduction is not checked for them, and no pending record is kept.
                if (isNaviPlaying) {
                    mark = 0;
                }
                break;
            case 2:
                // Mirrors the news case: if news was pending, source 2 takes the pending slot and
                // pcmWXCurSourceState records news for resuming after source 2 ends.
                if (isNaviPlaying || VoiceSourceRequestManager.getInstance(context).checkAudioReqState(0)) {  // 判断降噪是否在播放
                    if (pcmCurSourceState == 5) {
                        pcmCurSourceState = 2;
                        pcmWXCurSourceState = 5;
                    } else {
                        pcmCurSourceState = 2;
                    }
                    mark = 0;
                }  else {
                    boolean ContentProviderState =
                            VoiceSourceRequestManager.getInstance(context).checkAudioReqState(4);
                    // When neither navigation nor noise reduction blocks source 2, the request
                    // state for 4 decides whether the mark becomes 4.
                    if (ContentProviderState) {
                        mark = 4;
                    }
                }
                break;
        }
        return mark;
    }

    /**
     * pcm 播放前的设置音频管理中央的pcm的播放优先级
     *
     * @param sourceType
     */
    public void checkPcmRequest(int sourceType) {
        // Records, for the source about to play, which playing source it displaces, and clears
        // that source's play flag. checkResponse later uses these records to pause the displaced
        // source. For navigation the order is news, then source 2, then weather, then background
        // wakeup, and only the first playing one is recorded.
        switch (sourceType) {
            case 0:// 导航
                isNaviPlaying = true;
                if (isNewsPlaying) {
                    pcmCurSourceState = 5;
                    isNewsPlaying = false;
                } else if (isWCPlaying || VoiceSourceRequestManager.getInstance(context).checkAudioReqState(2)) {
                    // Source 2 counts as playing also when its request state (2) is set, even if
                    // isWCPlaying is false.
                    pcmCurSourceState = 2;
                    isWCPlaying = false;
                } else if (isLAPlaying) {//天气
                    pcmCurSourceState = 3;
                    isLAPlaying = false;
                } else if (isBackgroundVRPlaying) {
                    if (pcmBackgroundVRCurSourceState == 2) {
                        // If background wakeup was itself holding source 2, navigation takes over
                        // that record and clears the wakeup flag. Otherwise 6 is recorded and
                        // isBackgroundVRPlaying stays true.
                        pcmCurSourceState = 2;
                        isBackgroundVRPlaying = false;
                    } else {
                        pcmCurSourceState = 6;
                    }
                }
                break;
            case 3:// 天气
                if (Configs.isConnectCar) {
                    // soundStart for sources 3 and 2 is sent from here when connected, which is
                    // why parsePcmPlayCallback skips their start events.
                    audioStateListeners.get(TypeEnum.SOUND_TTS).soundStart(3);
                }
                isLAPlaying = true;
                if (isNewsPlaying) {
                    pcmWeatherCurSourceState = 5;
                    isNewsPlaying = false;
                }
                break;
            case 4:// 唤醒
                isVRPlaying = true;
                break;
            case 2:// 微信
                if (Configs.isConnectCar && GlobalConfig.isPcmSupport()) {
                    audioStateListeners.get(TypeEnum.SOUND_TTS).soundStart(2);
                }
                isWCPlaying = true;
                LogManager.d("pcm","isNewsPlaying: "+isNewsPlaying);
                // When source 2 displaces news that was itself holding source 2, the news record
                // is dropped, so news end will not resume source 2 a second time.
                if (isNewsPlaying) {
                    pcmWXCurSourceState = 5;
                    if (pcmNewsCurSourceState == 2) {
                        pcmNewsCurSourceState = 0;
                    }
                    isNewsPlaying = false;
                } else if (isLAPlaying) {// 被天气打断
                    pcmWXCurSourceState = 3;
                    isLAPlaying = false;
                } else if (isBackgroundVRPlaying) {
                    pcmWXCurSourceState = 6;
                    isBackgroundVRPlaying = false;
                }
                break;
            case 5:
                isNewsPlaying = true;
                LogManager.d("pcm","isWCPlaying: "+isWCPlaying);
                if (isWCPlaying) {// 被微信打断
                    // Mirror of the source 2 case: a news-pending record in pcmWXCurSourceState is
                    // dropped so the two sources do not resume each other.
                    pcmNewsCurSourceState = 2;
                    if (pcmWXCurSourceState == 5) {
                        pcmWXCurSourceState = 0;
                    }
                    isWCPlaying = false;
                } else if (isLAPlaying) {// 被天气打断
                    pcmNewsCurSourceState = 3;
                    isLAPlaying = false;
                } else if (isBackgroundVRPlaying) {
                    if (pcmBackgroundVRCurSourceState == 2) {
                        pcmNewsCurSourceState = 2;
                        isBackgroundVRPlaying = false;
                    } else {
                        pcmNewsCurSourceState = 6;
                    }
                }
                break;
            case 6:
                // Background wakeup inherits a pending source 2 from weather or news. As a result,
                // source 2 itself, rather than the intermediate source, is paused and later
                // resumed.
                isBackgroundVRPlaying = true;
                if (isWCPlaying) {// 被微信打断
                    pcmBackgroundVRCurSourceState = 2;
                    isWCPlaying = false;
                } else if (isLAPlaying) {// 被天气打断
                    if (pcmWeatherCurSourceState == 2) {
                        pcmBackgroundVRCurSourceState = 2;
                    } else {
                        pcmBackgroundVRCurSourceState = 3;
                    }
                    isLAPlaying = false;
                } else if (isNewsPlaying) {
                    if (pcmNewsCurSourceState == 2) {
                        pcmBackgroundVRCurSourceState = 2;
                    } else {
                        pcmBackgroundVRCurSourceState = 5;
                    }
                    isNewsPlaying = false;
                }
                break;
        }
    }


    /**
     * rvc返回的判断
     *
     * @param sourceType
     */
    public void checkResponse(int sourceType, boolean isContentProviderReq) {
        // When isContentProviderReq is true, pauses the source recorded as displaced by sourceType
        // and clears its play flag. When it is false, sources 5 and 1 queue dialog 64 through
        // PopDialogManager. Weather (3) pauses news whatever the flag is.
        switch (sourceType) {
            case 5:
                if (isContentProviderReq) {
                    if (pcmNewsCurSourceState == 2) {
                        // 中断手机微信
                        setWXIntercept(true);
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(2);
                    } else if (pcmNewsCurSourceState == 3) {
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(3);
                        pcmNewsCurSourceState = 0;
                        isLAPlaying = false;
                    } else if (pcmNewsCurSourceState == 6) {
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(6);
                        isBackgroundVRPlaying = false;
                        pcmNewsCurSourceState = 0;
                    }
                } else {
                    PopDialogManager.getInstance(context).addDialogID(64);
                }
                break;
            case 0:
                if (isContentProviderReq) {
                    // A news play flag that is still set overrides what checkPcmRequest recorded,
                    // so news is paused first.
                    if (isNewsPlaying) {
                        pcmCurSourceState = 5;
                    }
                    if (pcmCurSourceState == 5) { // 是否被新闻打断
                        AudioStateListener audioStateListener = audioStateListeners.get(TypeEnum.SOUND_NEWS);
                        if (audioStateListener != null) {
                            audioStateListener.soundPause(5);
                        }
                        isNewsPlaying = false;
                    } else if (pcmCurSourceState == 2) {
                        setWXIntercept(true);
                        AudioStateListener audioStateListenerHuDong = audioStateListeners.get(TypeEnum.SOUND_TTS);
                        audioStateListenerHuDong.soundPause(2);
                    } else if (pcmCurSourceState == 3) {// 天气
                        // After weather is paused, the record switches to 5 if weather had
                        // displaced news, so navigation end resumes news rather than weather.
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(3);
                        isLAPlaying = false;
                        if (pcmWeatherCurSourceState == 5) { // 天气打断新闻时接着判断
                            pcmCurSourceState = 5;
                        }
                    } else if (pcmCurSourceState == 6) {
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(6);
                        isBackgroundVRPlaying = false;
                    }
                }
                break;
            case 1:
                if (!isContentProviderReq) {
                    PopDialogManager.getInstance(context).addDialogID(64);
                }
                break;
            case 6:// 被打断后的回调
                if (isContentProviderReq) {
                    if (pcmBackgroundVRCurSourceState == 2) {
                        // 中断手机微信
                        setWXIntercept(true);
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(2);
                    } else if (pcmBackgroundVRCurSourceState == 3) { // 被天气打断
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(3);
                        isLAPlaying = false;
                    } else if (pcmBackgroundVRCurSourceState == 5) {
                        AudioStateListener audioStateListener = audioStateListeners.get(TypeEnum.SOUND_NEWS);
                        if (audioStateListener != null) {
                            audioStateListener.soundPause(5);
                        }
                        isNewsPlaying = false;
                    }
                }
                break;
            case 3:
                // Ignores isContentProviderReq: a news record from the weather start always pauses
                // news.
                if (pcmWeatherCurSourceState == 5) {
                    AudioStateListener audioStateListener = audioStateListeners.get(TypeEnum.SOUND_NEWS);
                    if (audioStateListener != null) {
                        audioStateListener.soundPause(5);
                    }
                    isNewsPlaying = false;
                }
                break;
            case 2:// WeChat
                if (isContentProviderReq) {
                    if (pcmWXCurSourceState == 5) { // 被新闻打断
                        AudioStateListener audioStateListener = audioStateListeners.get(TypeEnum.SOUND_NEWS);
                        if (audioStateListener != null) {
                            audioStateListener.soundPause(5);
                        }
                        isNewsPlaying = false;
                        //被天气打断
                    } else if (pcmWXCurSourceState == 3) {
                        // Weather is not paused here. The record is cleared, or switched to 5 when
                        // weather had displaced news, so that source 2 end resumes news.
                        isLAPlaying = false;
                        pcmWXCurSourceState = 0;
                        if (pcmWeatherCurSourceState == 5) {
                            pcmWXCurSourceState = 5;
                        }
                    } else if (pcmWXCurSourceState == 6) { // 被唤醒打断
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(6);
                        isBackgroundVRPlaying = false;
                    }
                }
                break;
        }
    }

    /**
     * 外部通知设置播放优先级
     *
     * @param type view 的状态
     */
    public void setAudioState(int type, boolean typePlaying) {
        // Lets other components report a source starting or stopping. A stop runs the same end
        // handler as a device 40020 callback, so resumes follow the same rules.
        switch (type) {
            case 0:
                isNaviPlaying = typePlaying;
                // Navigation start mirrors checkPcmRequest(0) without the request-state check and
                // also clears the background wakeup flag. It then pauses the displaced source at
                // once through checkResponse(0, true).
                if (typePlaying) {
                    if (isNewsPlaying) {
                        pcmCurSourceState = 5;
                        isNewsPlaying = false;
                    } else if (isWCPlaying) {
                        pcmCurSourceState = 2;
                        isWCPlaying = false;
                    } else if (isLAPlaying) {//天气
                        pcmCurSourceState = 3;
                        isLAPlaying = false;
                    } else if (isBackgroundVRPlaying) {
                        pcmCurSourceState = 6;
                        isBackgroundVRPlaying = false;
                    }
                    checkResponse(0, true);
                } else {
                    onNaviSourcePlayState(40020);
                }
                break;
            // Wakeup only sets its flag, and starts of the other sources only set theirs, with no
            // interrupt bookkeeping.
            case 4:
                isVRPlaying = typePlaying;
                break;
            case 3:
                isLAPlaying = typePlaying;
                if (!typePlaying) {
                    onLASourcePlayState(40020);
                }
                break;
            case 2: // 微信
                LogManager.d("pcm","isWcPlaying:: "+typePlaying);
                isWCPlaying = typePlaying;
                if (!typePlaying) {
                    onWXSourcePlayState(40020);
                }
                break;
            case 6: // 后台对接
                isBackgroundVRPlaying = typePlaying;
                if (!typePlaying) {
                    onBackgroundVRSourcePlayState(40020);
                }
                break;
            case 5: // 新闻
                LogManager.ds("pcm", "setAudioState isNesPlaying " + typePlaying);
                isNewsPlaying = typePlaying;
                if (!typePlaying) {
                    onNewsSourcePlayState(40020);
                }
                break;
        }
    }

    /**
     * Read-only views of the play flags for other components.
     */
    public boolean checkNaviPlaying() {
        return isNaviPlaying;
    }

    public boolean checkWxPlaying() {
        return isWCPlaying;
    }

    public boolean checkLaPlaying() {
        return isLAPlaying;
    }

    public boolean checkNewsPlaying() {
        return isNewsPlaying;
    }

    public boolean checkVrPlaying() {
        return isVRPlaying;
    }

    public boolean checkBackgroundVRPlaying() {
        return isBackgroundVRPlaying;
    }

    /**
     * Acts only for audioNumMark 1 with mark 2. If navigation plays, source 2 is paused and
     * recorded as pending for navigation end, with isWXIntercept set as well.
     */
    public void checkSendPcmData(int mark, int audioNumMark) {
        if (audioNumMark == 1) {
            switch (mark) {
                case 2:
                    if (isNaviPlaying) {
                        pcmCurSourceState = 2;
                        // 中断手机微信
                        setWXIntercept(true);
                        audioStateListeners.get(TypeEnum.SOUND_TTS).soundPause(2);
                        isWCPlaying = false;
                    }
                    break;
            }
        }
    }

    public boolean needInterruptPcmData(int audioSourceId) {
        // Example: with isAitalkMute true, source 0 gives true and source 4 gives false; with it
        // false, every source gives false.
        return isAitalkMute() && audioSourceId != 4;
    }

    /**
     * Single optional listener, called from onNewsSourcePlayState on each news end. Setting a new
     * one replaces the old.
     */
    private NewsEndFromCarListener newsEndFromCarListener;

    public interface NewsEndFromCarListener {

        void onNewsEndFromCar();

    }

    public void setNewsEndFromCarListener(NewsEndFromCarListener newsEndFromCarListener) {

        this.newsEndFromCarListener = newsEndFromCarListener;

    }

}
