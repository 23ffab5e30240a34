/*
 * Drives the voice assistant's record-and-answer cycle as a lazily created singleton. Speech
 * engine callbacks bring in results, errors, wake words and recording states. Every spoken prompt
 * goes through playSceneData, which stores a scene code in curSceneType before speech starts. When
 * playback ends, onSoundChanged calls dealPlayScene, which switches on that code to restart
 * recording, run an action (navigation, calls, music, page changes) or close the dialog. Silent or
 * failed recognition goes through dealErrorState and dealAitalkError: they save the current code
 * in preSceneType and play a retry prompt whose own code later restores it. init must run first
 * with a MainActivity context, since most paths cast the stored context to it.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;

import com.fgfda.android.launcher.R;
import com.google.gson.Gson;
import com.ellaza.android.aitalk.AitalkManager;
import com.ellaza.android.aitalk.ISpeechUserListener;
import com.ellaza.android.aitalk.SpeechResult;
import com.ellaza.android.control.AppActivity;
import com.ellaza.android.model.CommandInfo;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.OnProviderListener;
import com.ellaza.android.model.ProviderResult;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.WechatSearchBean;
import com.ellaza.meldeza.launcher.constants.StatisticsConstants;
import com.ellaza.meldeza.launcher.manager.PermissionLimitViewManager;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.provider.SearchProvider;
import com.ellaza.meldeza.launcher.recorder.models.operation.GolukIPCSdkOperation;
import com.ellaza.meldeza.launcher.service.PageChangedService;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.FullScreenUtil;
import com.ellaza.meldeza.launcher.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.WmAitalkManager;
import com.ellaza.meldeza.launcher.view.aitalkpage.base.Dialogue;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PhoneContact;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PlayData;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.Poi;
import com.ellaza.meldeza.launcher.view.message.VoiceBroadcast;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.widget.SenderDialog;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnAitalkTTSListener so that this object can be handed to AitalkManager.playAitalkText
 * as the playback listener; its onSoundChanged is where finished prompts re-enter the scene
 * dispatch.
 */
public class SoundRecordManager implements OnAitalkTTSListener {

    /**
     * The single shared instance, built on the first call to getSoundRecordManager. Every method
     * here works on this one object's state, including the retry prompts in dealAitalkError that
     * reach it through the accessor.
     */
    private static SoundRecordManager mSoundRecordManager;

    private BasePcmTransportImpl pcmTransport;/*pcm传输对象*/

    /**
     * Compared against the home module name in dealPlayScene. When it matches, actions open inside
     * the current launcher page; otherwise startLauncherModel switches module by index. It starts
     * empty, so until setCurModuleName is called every such case takes the startLauncherModel
     * branch.
     */
    private String mCurModuleName = "";// 当前模块名字

    /**
     * Holds 21 once a silence retry prompt has played and recording restarted. dealErrorState then
     * treats a second silence as final and plays the closing prompt with scene 22. Only
     * clearAitalkStatue sets it back to 0.
     */
    private int curNoSoundType = 0; // 二次处理无语音

    /**
     * Scene code read by dealPlayScene when playback ends. It is written by playSceneData, by
     * setCurSceneType from outside, and restored from preSceneType on the retry paths. A value of
     * 0 makes the next finished prompt simply restart recording.
     */
    private int curSceneType = 0;//当前展示的场景

    /**
     * Scene to return to after a retry or guide prompt. dealErrorState, dealAitalkError and
     * setNextPageStatu save it; cases 21, 27, 901 and 902 of dealPlayScene and resetSceneData copy
     * it back into curSceneType.
     */
    private int preSceneType = 0;//上一个场景

    /**
     * Set from outside through setCurScene. dealAitalkError picks its prompt set by its range (1
     * to 3, 4 to 6, 8, 9, 13), scene 2 uses 13 to choose toNaviWechat, and resetSceneData's
     * default only restores when it is nonzero.
     */
    private int currentScene = 0;//记录当前场景 后续点击处理

    /**
     * Receives numbered state events through onRecordChanged. Every call to it here is
     * null-checked, so with no listener set, recognition results are dropped but prompts and scene
     * actions still run.
     */
    private OnAitalkListener listener;

    private Context context;

    private Resources res;

    /**
     * Text of the latest play call. The audio-source callback reads this field only when access is
     * granted, so a second play before that callback speaks the newer text.
     */
    private String playText;

    /**
     * isRecording follows onSpeechState. isPlaying is set only when the audio source is granted
     * and gates dealPlayScene in onSoundChanged, so clearing it (stopPlay, releaseSceneData)
     * suppresses the scene action that would follow the prompt.
     */
    private boolean isRecording, isPlaying;//是否正在播放

    /**
     * Created once by initSpeech; the recording and wake methods all check it for null, so they do
     * nothing before init or after destory.
     */
    private WelinkAiuiSpeechImpl welinkAiuiSpeech;/*aiui sdk */

    /**
     * Guards the one-time part of init; nothing in this class sets it back to false.
     */
    private boolean isInit = false;

    private Location location;

    /**
     * Shared search provider; uploadContact, searchProvider and wechatSearchProvider each register
     * their own listener on it just before sending their request.
     */
    private SearchProvider provider;

    /**
     * Scene flags, public so other classes can read or set them. dealPlayScene sets most of them
     * as it restarts recording, clearAitalkStatue clears all of them, and resetSceneData and scene
     * 27 test them to see whether a multi-step dialogue is still in progress.
     */
    public boolean isWXLocationScene = false;//是否微信位置分享

    public boolean isNewsScene = false;//是否新闻

    public boolean isTelphoneScene = false;//是否电话

    public boolean isDianpingScene = false;//是否点评

    public boolean isNaviScene = false;//是否导航

    public boolean isXMLYScene = false;//是否喜马拉雅

    public boolean isPeripheryScene = false;//是否周边搜索

    public boolean isSearchScene = false;//是否主动搜索

    public boolean isNaviDottingScene = false;//是否导航打点

    public boolean isExitNaviScene = false;//是否退出导航

    public boolean isMeldezaRescueScene = false;//是否wedrive救援

    public boolean isStopNaviScene = false;//是否停止导航

    public boolean isWXReplyScene = false;//是否回复微信消息

    public boolean isWeChatSendScene = false;//是否发送微信消息

    private AppActivity mActivity;

    /**
     * Data attached to the last prompt that carried any. playSceneData keeps the previous value
     * when given null, so actions such as toNavi in dealPlayScene read whatever was stored last.
     * Only destory clears it.
     */
    private PlayData mPlayData;

    /**
     * True between the start-point event (6) and an end-point event (7 or 8) of onSpeechState;
     * read through isVadBos().
     */
    private boolean isVadBos;

    /**
     * Set when the isWXLocationScene branch of dealAitalkError plays its first silence prompt, so
     * the second failure picks the first of its two closing texts; cleared after that and by
     * clearAitalkStatue.
     */
    private boolean mSoundNull;//无语音二次确认标记

    private String mPlayStr;

    private boolean isUpLoadAddressBook;

    /**
     * Handed to AitalkManager.stop when a prompt is playing, or fired and cleared at once by
     * stopPlay when nothing is playing.
     */
    private GuidanceCallback mGuidanceCallback;//阻塞对象类，用于合成提示播放完成的反馈

    /**
     * Indexed in dealPlayScene by curSceneType minus 919, so it needs at least six entries to
     * serve scenes 919 to 924.
     */
    private String[] appList;//应用包名数组

    /**
     * Gates the echo events 14 and 102, so the first prompt after a release is not echoed. Each
     * playSceneData call sets it; releaseState, releaseStateWithoutWXControl and stopWXScenePlay
     * clear it.
     */
    private boolean isFirst = false; // 是否已播放过语音

    /**
     * Lazy creation with a null check, a lock on the class and a second check, so two threads
     * racing on the first call still build only one object.
     */
    public static SoundRecordManager getSoundRecordManager() {
        if (null == mSoundRecordManager) {
            synchronized (SoundRecordManager.class) {
                if (null == mSoundRecordManager) {
                    mSoundRecordManager = new SoundRecordManager();
                }
            }
        }
        return mSoundRecordManager;
    }

    /**
     * Private so the accessor is the only way to get an instance; all real setup happens in init.
     */
    private SoundRecordManager() {
    }

    /**
     * Sets up speech, contact upload, the PCM transport and the package list on the first call
     * only. The context must be a MainActivity: it is cast to AppActivity here and to MainActivity
     * on most later paths.
     */
    public void init(Context context) {
        // Runs before the isInit guard, so each init call replaces the provider with a new object
        // while the rest of the setup is skipped.
        provider = new SearchProvider(context);
        if (!isInit) {
            isInit = true;
            this.context = context;
            this.mActivity = (AppActivity) context;
            res = context.getResources();
            initSpeech(context);
            XPermissionManager loader = XPermissionManager.getInstance(mActivity);
            // Contacts are uploaded only if both permissions are already granted; if they are not,
            // this init does not ask or retry, and the upload waits for a later uploadContact
            // call.
            if (loader.checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_CONTACTS})) {
                uploadContact();
            }
            this.pcmTransport = PcmTransportFactory.cratePcmTransport(4,
                    context);
            this.pcmTransport.setVoiceHeadInfo(44100, 16, 2, 4);

            appList = mActivity.getResources().getStringArray(R.array.app_package_name_list);
        }
    }

    /**
     * Reuses an existing speech object but still calls its init and re-registers the listener on
     * each call.
     */
    private void initSpeech(Context context) {
        if (welinkAiuiSpeech == null) {
            welinkAiuiSpeech = new WelinkAiuiSpeechImpl();
        }
        welinkAiuiSpeech.init(context);
        welinkAiuiSpeech.setSpeechUserListener(speechUserListener);
    }

    /**
     * Bridge from the speech engine: final results, partial text, errors, wake words and recording
     * states arrive here and are passed on to the dialogue UI and the listener.
     */
    ISpeechUserListener speechUserListener = new ISpeechUserListener() {
        @Override
        public void onResult(SpeechResult speechResult) {
            Log.d("message", "onResult: " + speechResult.getSpeechInput()+"ishowVr : "+isShowVR());
            // Results only count while a voice view is on screen (isShowVR). Recording is stopped
            // before the result is handled, so no more audio is taken while the answer is
            // processed.
            if (isShowVR()) {
                stopRecording();
                dealAitalkResult(speechResult);
            }
        }

        @Override
        public void onPartResult(List<String> partResult) {
            // Joins the partial pieces with no separator, so ["na", "vi"] shows as "navi". The
            // text is shown as request text even when no voice view is up.
            StringBuilder builder = new StringBuilder();
            for (String s : partResult) {
                builder.append(s);
            }
            WmAitalkManager.getInstance(context).showDistResult(Dialogue.Type.REQUEST, builder.toString());
        }

        @Override
        public void onError(int error) {
            // Errors follow the same gate as results: ignored unless a voice view is showing, and
            // recording stops before dealErrorState chooses the prompt.
            if (isShowVR()) {
                stopRecording();
                dealErrorState(error);
            }
        }

        @Override
        public void awakeUp(String result) {
            // Waking needs every condition below to hold. isWxCarLifeStatusError is true when the
            // car is connected but the car-life view is not in front, and that alone blocks
            // waking.
            boolean isMapFragmentShow = ((MainActivity) context).isCarLifeForeground();
            boolean isWxCarLifeStatusError;
            isWxCarLifeStatusError = !isMapFragmentShow && Configs.isConnectCar;

            if (Configs.isOpenArouse && AppUtils.isCurrTop(context)&&!Configs.isOnExitAudio && Configs.isHideDisclaimer &&
                    !Configs.isShowAitalkView && !isWxCarLifeStatusError && !Configs.isTelphoneState
                    && !Configs.isShowGuide && ((MainActivity) context).isLifForeground() && !Configs.isRvcState) {
                Log.e("message", "唤醒词=====" + result);
                // Result "5" opens the assistant service directly; any other wake result is handed
                // to WakeParseData, which decides the action.
                if ("5".equals(result)) {
                    WmAitalkManager.getInstance(context).startAitalkService();
                } else {
                    WakeParseData.getInstance().parseWeakUpData(context, result);
                }
            }
        }

        @Override
        public void onSpeechState(int state) {
            // Only states 0, 4, 6, 7 and 8 change anything here; other states are ignored. States
            // 0 and 4 are also forwarded unchanged to the listener.
            if (state == 0) {//开始音频输入
                isRecording = true;
                if (listener != null) {
                    listener.onRecordChanged(0, null);
                }
            } else if (state == 4) {//结束音频输入
                isRecording = false;
                if (listener != null) {
                    listener.onRecordChanged(4, null);
                }
            } else if (state == 6) {//vad前端点
                isVadBos = true;
            } else if (state == 7 || state == 8) {//vad 尾端点
                isVadBos = false;
            }
        }

    };


    /**
     * Shows the recognized text as request text and sends event 17 with the full result. With no
     * listener set, nothing is shown or sent.
     */
    private void dealAitalkResult(SpeechResult speechResult) {
        if (listener != null) {
            WmAitalkManager.getInstance(context).showDistResult(Dialogue.Type.REQUEST, speechResult.getSpeechInput());
            listener.onRecordChanged(17, speechResult);
        }
    }

    public void setAitalkListener(OnAitalkListener listener) {
        this.listener = listener;
    }

    /**
     * Playback callback from AitalkManager. Start gives event 12; end gives event 13 and then,
     * only if isPlaying is still true, runs the scene action for curSceneType. Other states are
     * ignored.
     */
    @Override
    public void onSoundChanged(int state) {
        switch (state) {
            case 0://播放语音开始
                if (listener != null) {
                    listener.onRecordChanged(12, null);
                }
                break;
            case 1://播放语音结束
                if (listener != null) {
                    listener.onRecordChanged(13, null);
                }
                if (isPlaying) {
                    dealPlayScene();
                }
                break;
        }
    }

    /**
     * Handler message codes for delayed recording restarts. Scenes 903 and 1 post them 750 ms
     * ahead, and both re-check Configs.huMicState before recording.
     */
    private static final int MSG_RECORD_CHANGGE = 5;
    private static final int MSG_NAVADDRES_CHANGGE = 6;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the singleton; the delayed call and music starts posted from dealPlayScene run there
     * too.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_CHANGGE:
                    // Recording restarts only if the microphone state flag is set; otherwise a
                    // failure title is shown and the dialog stays open.
                    if (Configs.huMicState) {
                        startRecording();
                        break;
                    }
                    WmAitalkManager.getInstance(context).aitalkDialogue
                            .changAitalkTitle("\u4e3b\u4eba\uff0c\u9ea6\u514b\u98ce\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    break;
                case MSG_NAVADDRES_CHANGGE:
                    // The address path sets isWXLocationScene before recording. On failure its
                    // prompt uses scene 905, whose playback end calls setRecordFailWx.
                    if (Configs.huMicState) {
                        isWXLocationScene = true;
                        startRecording();
                        break;
                    }
                    playSceneData("\u9ea6\u514b\u98ce\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u70b9\u51fb\u7acb\u5373\u524d\u5f80",
                            null, 905);
                    break;
                // Message 100 only closes the assistant view.
                case 100:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理播放完成
     */
    private void dealPlayScene() {
        // Cleared first, so a second end-of-playback event finds isPlaying false in onSoundChanged
        // and does not repeat the scene action.
        isPlaying = false;
        // When neither the assistant view nor the address scene is active, nothing is dispatched:
        // the broadcast state is released and curSceneType is left as it is.
        if (!Configs.isShowAitalkView && !isWXLocationScene) {
            releaseState();
        } else {
            // Each case is one follow-up to the prompt just played: restart recording (after
            // setting a scene flag or clearing state), run an action and close, or restore a saved
            // scene. Codes not listed fall to default and close the view.
            switch (curSceneType) {
                case 0:
                    startRecording();
                    break;
                case 1:
                    // Waits 750 ms, then re-checks the microphone and records with the address
                    // flag set.
                    mHandler.sendEmptyMessageDelayed(MSG_NAVADDRES_CHANGGE, 750L);
                    break;
                case 2:
                    // The navigation target is chosen in order: naviType 6 takes the group route
                    // with contact info, currentScene 13 uses toNaviWechat, and anything else uses
                    // toNavi. All three then send event 9 and close with onClose(1).
                    if (mPlayData.getNaviType() == 6) {
                        toNaviGroup(mPlayData);
                    } else if (currentScene == 13) {
                        toNaviWechat(mPlayData.getPoi());
                    } else {
                        toNavi(mPlayData.getPoi());
                    }
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    WmAitalkManager.getInstance(context).onClose(1);
                    break;
                case 3:
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    break;
                case 4:
                    startRecording();
                    break;
                case 5:
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    dismiss();
                    break;
                case 7:
                    OutRecordingManager.stopWechatGroupNavi(context);
                    dismiss();
                    break;
                case 21:
                    // Silence retry: the saved scene comes back and curNoSoundType 21 arms the
                    // give-up path. Example: silence during 172 saves 172 and plays with 21; here
                    // 172 is restored and recording restarts; a second silence plays with 22,
                    // which closes the view.
                    curSceneType = preSceneType;
                    curNoSoundType = 21;
                    preSceneType = 0;
                    startRecording();
                    break;
                case 22:
                    // Event 9 is sent only in the address scene; the view closes either way.
                    if (listener != null && isWXLocationScene) {
                        listener.onRecordChanged(9, null);
                    }
                    dismiss();
                    break;
                case 23:
                case 30:
                case 906:
                    dismiss();
                    break;
                case 24:
                    // Event 101 goes out only when the dialogue exists, shows view 3 and a
                    // listener is set. releaseSceneData then stops recording and clears state, so
                    // it must come before startRecording.
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == 3
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                case 27:
                    // Returns to the saved scene after a guide prompt. preSceneType is cleared
                    // only if one of the listed flags is set; otherwise it stays for a later
                    // restore.
                    curSceneType = preSceneType;
                    if (isTelphoneScene || isNaviScene || isPeripheryScene || isDianpingScene || isXMLYScene
                            || isSearchScene || isMeldezaRescueScene || isExitNaviScene || isStopNaviScene
                            || isWXReplyScene || isWeChatSendScene) {
                        preSceneType = 0;
                    }
                    startRecording();
                    break;
                case 28:
                    if (listener != null) {
                        listener.onRecordChanged(9, null);
                    }
                    dismiss();
                    break;
                case 31:
                case 904:
                    // Closes the assistant with onClose(0) and also the popup dialog; scene 31 is
                    // the one dealErrorState uses for its network notice.
                    WmAitalkManager.getInstance(context).onClose(0);
                    PopDialogManager.getInstance(context).closeWXDialog();
                    break;
                case 41:
                case 42:
                case 43:
                case 44:
                case 49:
                case 51:
                case 54:
                case 56:
                case 58:
                    // These phone-dialogue codes set isTelphoneScene, so resetSceneData and scene
                    // 27 treat the call dialogue as still running.
                    isTelphoneScene = true;
                    startRecording();
                    break;
                case 45:
                case 81:
                case 82:
                case 83:
                case 801:
                case 802:
                case 803:
                case 907:
                case 1032:
                    // Plain restart codes: releaseSceneData clears every flag and sets
                    // curSceneType to 0, so the next answer starts from scratch. It also stops
                    // recording, which is why it runs before startRecording.
                    releaseSceneData();
                    startRecording();
                    break;
                case 46:
                case 47:
                case 53: {
                    // The number is read before dismiss. After switching to launcher page 3, the
                    // call is placed 100 ms later on the handler; mPlayData must hold a phone
                    // contact.
                    String num = mPlayData.getPhoneContact().getPhone();
                    dismiss();
                    StatisticsConstants.ModuleType_Phone_Process = true;
                    ((MainActivity) context).switchLauncherPage(3);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.makeCall(context, num);
                        }
                    }, 100L);
                    break;
                }
                case 48:
                case 52:
                case 168:
                case 173:
                case 189:
                case 263:
                case 605:
                    // Same steps as scene 24: optional event 101, full release, fresh recording.
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == 3
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                case 55:
                case 59:
                case 177:
                case 178:
                case 179:
                case 224:
                case 226:
                case 231:
                case 232:
                case 301:
                case 304:
                case 305:
                case 311:
                case 312:
                case 313:
                case 330:
                case 703:
                case 704:
                case 707:
                case 709:
                case 714:
                case 716:
                    // Same steps as scene 24: optional event 101, full release, fresh recording.
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == 3
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                case 60:
                    // The view closes first; then READ_CALL_LOG is requested with code 106, and
                    // none of the three callbacks act.
                    dismiss();
                    XPermissionManager.getInstance(MainActivity.getInstance())
                            .requestPermissions(106, new String[]{Manifest.permission.READ_CALL_LOG},
                                    new XPermissionManager.OnPermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                        }

                                        @Override
                                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied,
                                                                       String permissionNames) {
                                        }

                                        @Override
                                        public void onShowTips(int requestCode, boolean needShowTips) {
                                        }
                                    });
                    break;
                case 61:
                    // The view closes first; then CALL_PHONE is requested with code 103, and none
                    // of the three callbacks act.
                    dismiss();
                    XPermissionManager.getInstance(MainActivity.getInstance())
                            .requestPermissions(103, new String[]{Manifest.permission.CALL_PHONE},
                                    new XPermissionManager.OnPermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                        }

                                        @Override
                                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied,
                                                                       String permissionNames) {
                                        }

                                        @Override
                                        public void onShowTips(int requestCode, boolean needShowTips) {
                                        }
                                    });
                    break;
                case 62:
                    // READ_CONTACTS with code 107 is the only request here that reacts. A
                    // permanent denial shows a dialog whose OK opens the settings page. The tips
                    // view is shown only while connected to the car, and hidden when tips are not
                    // needed.
                    dismiss();
                    XPermissionManager.getInstance(MainActivity.getInstance())
                            .requestPermissions(107, new String[]{Manifest.permission.READ_CONTACTS},
                                    new XPermissionManager.OnPermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                        }

                                        @Override
                                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied,
                                                                       String permissionNames) {
                                            if (alwaysDenied) {
                                                PopDialogManager.getInstance(MainActivity.getInstance())
                                                        .showPermissionDialog(103, permissionNames, new OnDialogListener() {
                                                            @Override
                                                            public void onCancel() {
                                                            }

                                                            @Override
                                                            public void onOk() {
                                                                XPermissionManager.getInstance(MainActivity.getInstance()).openSettingsPage();
                                                            }
                                                        });
                                            }
                                        }

                                        @Override
                                        public void onShowTips(int requestCode, boolean needShowTips) {
                                            if (needShowTips) {
                                                if (Configs.isConnectCar) {
                                                    PermissionLimitViewManager.getInstance(MainActivity.getInstance())
                                                            .showPermissonTips(requestCode);
                                                }
                                            } else {
                                                PermissionLimitViewManager.getInstance(MainActivity.getInstance())
                                                        .dismissPermissionTips();
                                            }
                                        }
                                    });
                    break;
                case 101:
                case 104:
                case 111:
                case 504:
                    // Forwards the drive result as a music command with trailing argument 2, then
                    // closes; 102, 105 and 376 repeat the same two steps.
                    WmAitalkManager.getInstance(context)
                            .sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null,
                                    mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case 102:
                    WmAitalkManager.getInstance(context)
                            .sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null,
                                    mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case 105:
                    WmAitalkManager.getInstance(context)
                            .sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null,
                                    mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case 112:
                case 269:
                    dismiss();
                    break;
                case 113:
                case 167:
                case 181:
                case 183:
                case AitalkConstants.SCENE_GO_HOME_NOSUPPORT:
                case AitalkConstants.SCENE_GO_COMPANY_NOSUPPORT:
                    releaseSceneData();
                    startRecording();
                    break;
                case 114:
                    OutRecordingManager.openQQMusic((MainActivity) context);
                    dismiss();
                    break;
                case 119:
                    dismiss();
                    // The music start is posted 50 ms later, so it runs after dismiss has been
                    // issued; 120 and 128 follow the same order.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OutRecordingManager.startLoclMusic((MainActivity) context, true);
                        }
                    }, 50L);
                    break;
                case 120:
                    dismiss();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OutRecordingManager.startQQMusic((MainActivity) context, true);
                        }
                    }, 50L);
                    break;
                case 121:
                    isNewsScene = true;
                    startRecording();
                    break;
                case 122:
                    // The drive result name is parsed as an integer for goNewsPageReceive, so it
                    // must be numeric. Without a drive result the view just closes.
                    if (mPlayData != null && mPlayData.getDriveResult() != null) {
                        String number = mPlayData.getDriveResult().getName();
                        OutRecordingManager.goNewsPageReceive((MainActivity) context, Integer.parseInt(number));
                    }
                    dismiss();
                    break;
                case 123:
                case 125:
                case 126:
                case 161:
                case 191:
                case 192:
                case 202:
                case 693:
                    releaseSceneData();
                    startRecording();
                    break;
                case 124:
                case 692:
                    startRecording();
                    break;
                case 127:
                    OutRecordingManager.goToHomePage((MainActivity) context, 0);
                    dismiss();
                    break;
                case 128:
                    dismiss();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            OutRecordingManager.startXMLYMusic((MainActivity) context);
                        }
                    }, 50L);
                    break;
                case 162:
                    dismiss();
                    ((MainActivity) context).switchLauncherPage(2);
                    break;
                case 163:
                case 188:
                    OutCallNaviManager.exitNavi();
                    dismiss();
                    break;
                case 164:
                case 165:
                case 169:
                case 171:
                case 172:
                case 175:
                case 176:
                    // Navigation dialogue codes set isNaviScene before recording, so
                    // resetSceneData sees the dialogue as ongoing.
                    isNaviScene = true;
                    startRecording();
                    break;
                case 170:
                case 174:
                case 223:
                case 233:
                    // mPlayData must hold the POI; toNavi switches to page 2 before the view
                    // closes.
                    toNavi(mPlayData.getPoi());
                    dismiss();
                    break;
                case 180:
                    // In the "MeldeZaHome" module the target opens in place. In any other module,
                    // startLauncherModel switches using the drive result index.
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutCallNaviManager.goHome(context, ((MainActivity) context).getCurrentPagePosition());
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 182:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutCallNaviManager.goCom(context, ((MainActivity) context).getCurrentPagePosition());
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 185:
                    toNaviSearchNearby(mPlayData.getDriveResult().getNearby());
                    dismiss();
                    break;
                case 186:
                    // Closes with dismiss(1) instead of the guarded dismiss(), then starts a voice
                    // reply to the contact kept by OutCallNaviManager.
                    WmAitalkManager.getInstance(context).dismiss(1);
                    OutRecordingManager.messageVoiceReply(context, OutCallNaviManager.getWxGroupNaviContactInfo());
                    break;
                case 187:
                case 190:
                    isExitNaviScene = true;
                    startRecording();
                    break;
                case 201:
                    // Sends the drive result as a command result with trailing argument 3, then
                    // closes.
                    WmAitalkManager.getInstance(context)
                            .sendDiscernResult("com.meldeza.action.COMMAND_RESULT", null, mPlayData.getDriveResult(), 3);
                    dismiss();
                    break;
                case 203:
                    // The test is the reverse of scene 180's: outside the home module
                    // startLauncherModel runs; inside it goToHomePage is called with 1 (203) or 0
                    // (204).
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToHomePage((MainActivity) context, 1);
                    }
                    dismiss();
                    break;
                case 204:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToHomePage((MainActivity) context, 0);
                    }
                    dismiss();
                    break;
                case 222:
                case 227:
                    isPeripheryScene = true;
                    startRecording();
                    break;
                case 225:
                case 228:
                case 229:
                case 230:
                    startRecording();
                    break;
                case 250:
                    // The spoken name is 1-based: "1" selects POI index 0 and "3" selects index 2.
                    // The name must be numeric for parseInt.
                    OutCallNaviManager.selectPoisByIndex(Integer.parseInt(mPlayData.getDriveResult().getName()) - 1);
                    dismiss();
                    break;
                case 251:
                case 252:
                    isNaviDottingScene = true;
                    startRecording();
                    break;
                case 253:
                case 254:
                    releaseSceneData();
                    startRecording();
                    break;
                case 260:
                    StatisticsManager.onEvent_ModuleTime(context, "Module_Navigation_Time", true,
                            System.currentTimeMillis());
                    OutCallNaviManager.goMyPosition(context);
                    dismiss();
                    break;
                case 261:
                    isStopNaviScene = true;
                    startRecording();
                    break;
                case 262:
                    OutCallNaviManager.stopNavi();
                    dismiss();
                    break;
                case 264:
                    startRecording();
                    break;
                case 265:
                    releaseSceneData();
                    startRecording();
                    break;
                case 266:
                    OutCallNaviManager.skimRoute((MainActivity) context);
                    dismiss();
                    break;
                case 267:
                    OutCallNaviManager.openTmc();
                    dismiss();
                    break;
                case 270:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutCallNaviManager.openDataUpdatePageCityList(context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 272:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutCallNaviManager.showDestHistory(context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 273:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutCallNaviManager.showFavoriteView(context);
                    } else {
                        // Unlike the neighbouring cases, this one reads the index from mPlayData
                        // itself rather than from its drive result.
                        startLauncherModel(mPlayData.getIndex(), true);
                    }
                    dismiss();
                    break;
                case 274:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 1, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 275:
                    OutCallNaviManager.changMapNightMode(false);
                    dismiss();
                    break;
                case 276:
                    OutCallNaviManager.changMapNightMode(true);
                    dismiss();
                    break;
                case 277:
                    OutCallNaviManager.changMap3DMode();
                    dismiss();
                    break;
                case 278:
                    OutCallNaviManager.changMapHeadUpMode();
                    dismiss();
                    break;
                case 279:
                    OutCallNaviManager.changMapNorthUpMode();
                    dismiss();
                    break;
                case 280:
                    OutCallNaviManager.openCameraBroadcast();
                    dismiss();
                    break;
                case 281:
                    OutCallNaviManager.closeCameraBroadcast();
                    dismiss();
                    break;
                case 282:
                    OutCallNaviManager.openTrafficBroadcast();
                    dismiss();
                    break;
                case 283:
                    OutCallNaviManager.closeTrafficBroadcast();
                    dismiss();
                    break;
                case 284:
                    OutCallNaviManager.changMap2DHeadUpMode();
                    dismiss();
                    break;
                case 285:
                    dismiss();
                    OutCallNaviManager.startNavi();
                    break;
                case 286:
                    OutCallNaviManager.startSimNavi();
                    dismiss();
                    break;
                case 287:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutCallNaviManager.openMyTripPage((MainActivity) context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 288:
                    OutCallNaviManager.changNaviAutoZoom(false);
                    dismiss();
                    break;
                case 289:
                    OutCallNaviManager.changNaviAutoZoom(true);
                    dismiss();
                    break;
                case 290:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutCallNaviManager.openDataUpdatePageDownList(context);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 300:
                case 307:
                    isSearchScene = true;
                    startRecording();
                    break;
                case 303:
                case 309:
                case 310:
                    startRecording();
                    break;
                case 306:
                case 308:
                    toNavi(mPlayData.getPoi());
                    dismiss();
                    break;
                case 321:
                case 324:
                    dismiss();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The null check runs when the task fires, 100 ms after dismiss, so it
                            // sees mPlayData as it is at that moment.
                            if (mPlayData != null) {
                                OutRecordingManager.playXMLYID((MainActivity) context, mPlayData.getIndex());
                            }
                        }
                    }, 100L);
                    break;
                case 322:
                case 323:
                case 325:
                case 329:
                case 331:
                    isXMLYScene = true;
                    startRecording();
                    break;
                case 326:
                case 327:
                case 328:
                    isXMLYScene = true;
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null
                            && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == 3
                            && listener != null) {
                        listener.onRecordChanged(101, null);
                    }
                    releaseSceneData();
                    startRecording();
                    break;
                case 351:
                    // Three-way choice. Outside the home module, switch module. Inside it on page
                    // 3, send flag 402 to that page. Otherwise open page 3 with a filter carrying
                    // 402. Scenes 352 and 353 repeat this with 401 and 403.
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("MeldeZaHome")
                            && ((MainActivity) context).getCurrentPagePosition() == 3) {
                        ((MainActivity) context).sendToPage(3, 402, null);
                    } else {
                        FilterObj filterObj = new FilterObj();
                        filterObj.setFlag(402);
                        ((MainActivity) context)
                                .showPage(((MainActivity) context).getMainPosition(), 3, filterObj, false, null, null);
                    }
                    dismiss();
                    break;
                case 352:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("MeldeZaHome")
                            && ((MainActivity) context).getCurrentPagePosition() == 3) {
                        ((MainActivity) context).sendToPage(3, 401, null);
                    } else {
                        FilterObj filterObj = new FilterObj();
                        filterObj.setFlag(401);
                        ((MainActivity) context)
                                .showPage(((MainActivity) context).getMainPosition(), 3, filterObj, false, null, null);
                    }
                    dismiss();
                    break;
                case 353:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("MeldeZaHome")
                            && ((MainActivity) context).getCurrentPagePosition() == 3) {
                        ((MainActivity) context).sendToPage(3, 403, null);
                    } else {
                        FilterObj filterObj = new FilterObj();
                        filterObj.setFlag(403);
                        ((MainActivity) context)
                                .showPage(((MainActivity) context).getMainPosition(), 3, filterObj, false, null, null);
                    }
                    dismiss();
                    break;
                case 354:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 0, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 355:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 0, 10020);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 357:
                    OutRecordingManager.playRescueTel(context, OutRecordingManager.TELPHONE_HELP);
                    dismiss();
                    break;
                case 359:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToLoginPage((MainActivity) context, false);
                    }
                    dismiss();
                    break;
                case 360:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.goToLoginPage((MainActivity) context, false);
                    }
                    dismiss();
                    break;
                case 361:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        // Inside the home module the login view opens only when the current page
                        // is not 4; on page 4 the case just closes.
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("MeldeZaHome")
                            && ((MainActivity) context).getCurrentPagePosition() != 4) {
                        OutRecordingManager.startWechatLoginView(context, false);
                    }
                    dismiss();
                    break;
                case 362:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else {
                        OutRecordingManager.startWechatLoginView(context, true);
                    }
                    dismiss();
                    break;
                case 363:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 2, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 364:
                    if (mCurModuleName.equals("MeldeZaHome")) {
                        OutRecordingManager.goToSettingPage((MainActivity) context, 0, 10014);
                    } else {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    }
                    dismiss();
                    break;
                case 365:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("MeldeZaHome")) {
                        OutRecordingManager.goToHelpgPage((MainActivity) context, 3);
                    }
                    dismiss();
                    break;
                case 366:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("MeldeZaHome")) {
                        OutRecordingManager.goToHelpgPage((MainActivity) context, 2);
                    }
                    dismiss();
                    break;
                case 367:
                    if (!mCurModuleName.equals("MeldeZaHome")) {
                        startLauncherModel(mPlayData.getDriveResult().getIndex(), true);
                    } else if (mCurModuleName.equals("MeldeZaHome")) {
                        ((MainActivity) context).showPage(1, 5, null, false, null, null);
                    }
                    dismiss();
                    break;
                case 370:
                    OutRecordingManager.messageDisturb(context, true);
                    dismiss();
                    break;
                case 372:
                    OutRecordingManager.messageDisturb(context, false);
                    dismiss();
                    break;
                case 373:
                    dismiss();
                    OutRecordingManager.setVoiceOpenState((MainActivity) context, true);
                    break;
                case 374:
                    dismiss();
                    OutRecordingManager.setVoiceOpenState((MainActivity) context, false);
                    break;
                case 375:
                    OutRecordingManager.logoutWechat(context);
                    dismiss();
                    break;
                case 376:
                    WmAitalkManager.getInstance(context)
                            .sendDiscernResult("com.meldeza.action.MUSIC_COMMAND_SEND", null,
                                    mPlayData.getDriveResult(), 2);
                    dismiss();
                    break;
                case 601:
                    isMeldezaRescueScene = true;
                    startRecording();
                    break;
                case 602:
                    OutRecordingManager.playRescueTel(context, OutRecordingManager.TELPHONE_LAND_RESCUE);
                    dismiss();
                    break;
                case 603:
                    OutRecordingManager.playRescueTel(context, OutRecordingManager.TELPHONE_ALLIANCE_HEALTH);
                    dismiss();
                    break;
                case 604:
                case 691:
                    releaseSceneData();
                    startRecording();
                    break;
                case 690:
                    isWXReplyScene = true;
                    startRecording();
                    break;
                case 700:
                case 701:
                case 705:
                case 710:
                    isWeChatSendScene = true;
                    startRecording();
                    break;
                case 702:
                case 708:
                case 713:
                case 715:
                    startRecording();
                    break;
                case 706:
                case 712:
                    // Closes through onCloseWX and hands the contact to the full-screen sender
                    // dialog; this case does not call dismiss, and with no mPlayData nothing
                    // happens.
                    if (mPlayData != null) {
                        WmAitalkManager.getInstance(context).onCloseWX();
                        SenderDialog.getInstance(context).showFullScreenWithPremission(mPlayData.getContactInfo());
                    }
                    break;
                case 711:
                    dismiss();
                    break;
                case 901:
                    // Returns to the saved scene without clearing preSceneType, so a later restore
                    // can use it again.
                    curSceneType = preSceneType;
                    startRecording();
                    break;
                case 902:
                    // Restores the saved scene and maps some codes to a base code: 175 or 176 to
                    // 172, 325 or 329 to 322, 54 or 58 to 51, 713 or 715 to 710. Any other saved
                    // code is used unchanged. These twelve are the codes setNextPageStatu saves.
                    curSceneType = preSceneType;
                    if (curSceneType != 175 && curSceneType != 176) {
                        if (curSceneType != 325 && curSceneType != 329) {
                            if (curSceneType != 54 && curSceneType != 58) {
                                if (curSceneType == 713 || curSceneType == 715) {
                                    curSceneType = 710;
                                }
                            } else {
                                curSceneType = 51;
                            }
                        } else {
                            curSceneType = 322;
                        }
                    } else {
                        curSceneType = 172;
                    }
                    startRecording();
                    break;
                case 903:
                    // Defers recording by 750 ms through MSG_RECORD_CHANGGE, which re-checks the
                    // microphone flag first.
                    mHandler.sendEmptyMessageDelayed(MSG_RECORD_CHANGGE, 750L);
                    break;
                case 905:
                    PopDialogManager.getInstance(context).setRecordFailWx();
                    break;
                case 908:
                case 910:
                    GolukIPCSdkOperation.getInstance(context).showHomeStatusPage();
                    dismiss();
                    break;
                case 909:
                    GolukIPCSdkOperation.getInstance(context).captureVideo(null);
                    dismiss();
                    break;
                case 911:
                    GolukIPCSdkOperation.getInstance(context).showRealTimeVideoPage();
                    dismiss();
                    break;
                case 912:
                    GolukIPCSdkOperation.getInstance(context).colseRealTimeVideoPage();
                    dismiss();
                    break;
                case 913:
                    GolukIPCSdkOperation.getInstance(context).showSDVideoPage(1);
                    dismiss();
                    break;
                case 914:
                    GolukIPCSdkOperation.getInstance(context).showSDVideoPage(2);
                    dismiss();
                    break;
                case 915:
                    GolukIPCSdkOperation.getInstance(context).showSDVideoPage(3);
                    dismiss();
                    break;
                case 916:
                    GolukIPCSdkOperation.getInstance(context).showLocalVideoPage();
                    dismiss();
                    break;
                case 917:
                    GolukIPCSdkOperation.getInstance(context).showSettingPage();
                    dismiss();
                    break;
                case 918:
                    GolukIPCSdkOperation.getInstance(context).exitRecorderPage();
                    dismiss();
                    break;
                case 919:
                case 920:
                case 921:
                case 922:
                case 923:
                case 924:
                    // The index is curSceneType minus 919: 919 opens appList[0] and 924 opens
                    // appList[5].
                    FullScreenUtil.getInstance().startThirdApp((MainActivity) context, appList[curSceneType - 919]);
                    dismiss();
                    break;
                case 1030:
                    OutCallNaviManager.zoomInMap();
                    dismiss();
                    break;
                case 1031:
                    OutCallNaviManager.zoomOutMap();
                    dismiss();
                    break;
                case 1033:
                    OutRecordingManager.goNavPage((MainActivity) context);
                    dismiss();
                    break;
                case 2672:
                    OutCallNaviManager.closeTmc();
                    releaseSceneData();
                    dismiss();
                    break;
                default:
                    // Any unlisted code, including one set from outside through setCurSceneType,
                    // just closes the view.
                    dismiss();
                    break;
            }
        }
    }


    /***
     * 语音中断
     */
    public void stopPlay() {
        // When nothing is playing, the stored guidance callback fires at once and is cleared. When
        // playing, isPlaying is cleared so the end event skips dealPlayScene, and the callback is
        // handed to AitalkManager.stop.
        if(!isPlaying){
            if(mGuidanceCallback!=null){
                mGuidanceCallback.guidanceDone();
                mGuidanceCallback=null;
            }
        }else {
            isPlaying = false;
            AitalkManager.getInstance(context).stop(mGuidanceCallback);
        }
    }

    public void startRecording() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.startRecording();
        }
    }

    /**
     * Also clears MainActivity's record listener, so every path that stops recording (results,
     * errors, clearAitalkStatue) detaches it too.
     */
    public void stopRecording() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.stopRecording();
        }
        ((MainActivity) context).setRecordListener(null);
    }

    /**
     * Wake listening is turned on only while Configs.isOpenArouse is set; cancelAwakeUp has the
     * same guard.
     */
    public void awakeUp() {
        if (welinkAiuiSpeech != null && Configs.isOpenArouse) {
            Log.e("message", "打开唤醒");
            welinkAiuiSpeech.awakeUp();
        }
    }

    public void cancelAwakeUp() {
        if (welinkAiuiSpeech != null && Configs.isOpenArouse) {
            Log.e("message", "取消唤醒");
            welinkAiuiSpeech.cancalAwakeUp();
        }
    }

    public void cleanHistory() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.cleanHistory();
        }
    }

    public void eventSleep() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.eventSleep();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Destroys and drops the speech object, the callback object and the stored play data. After
     * this the recording and wake methods skip their speech calls because of their null checks.
     */
    public void destory() {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.destroy();
            welinkAiuiSpeech = null;
        }
        speechUserListener = null;
        mPlayData = null;
    }

    /**
     * Passes the flag under the key "isUsbRecord"; it has no effect before init or after destory.
     */
    public void setParameters(boolean enable) {
        if (welinkAiuiSpeech != null) {
            welinkAiuiSpeech.setParameters("isUsbRecord", enable);
        }
    }

    public void setCurModuleName(String moduleName) {
        this.mCurModuleName = moduleName;
    }

    public void setCurScene(int scene) {
        this.currentScene = scene;

    }

    public int getCurScene() {
        return this.currentScene;
    }

    /**
     * A code set from outside decides what dealPlayScene does at the next playback end, unless
     * playSceneData stores another code first.
     */
    public void setCurSceneType(int type) {
        this.curSceneType = type;
    }

    public int getCurSceneType() {
        return this.curSceneType;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }



    /****
     * 播放场景入口
     * @param playStr 播放文字内容
     * @param playData 播放对应的自定义数据实体
     * @param sceneType 播放完成后处理的场景类型
     */
    public void playSceneData(String playStr, PlayData playData, int sceneType) {
        // A null or empty string returns at once and leaves the scene code, play data and isFirst
        // unchanged.
        if (!android.text.TextUtils.isEmpty(playStr)) {
            mPlayStr = playStr;
            // Event 14 echoes the text only from the second prompt on (isFirst), only while the
            // assistant view is shown, and never in the address scene.
            if (listener != null && !isWXLocationScene && Configs.isShowAitalkView && isFirst) {
                listener.onRecordChanged(14, playStr);
            }
            // A null playData keeps the previous mPlayData, so a retry prompt still finds the POI
            // or contact stored by an earlier prompt.
            if (playData != null) {
                mPlayData = playData;
            }
            isFirst = true;
            // The code is stored before play, so it is in place when playback ends and
            // onSoundChanged dispatches it.
            setCurSceneType(sceneType);
            VoiceBroadcast.getInstance(context).pause();//暂停语音播报
            // Drops the pending weather item; releaseState later resumes the broadcast paused just
            // above.
            VoiceBroadcast.getInstance(context).clearWeather();
            LogManager.d("pcm", "playStr : " + mPlayStr);
            play(mPlayStr, 4);//播放指定的文本
        }
    }

    /****
     * 播放场景入口
     * @param bean 播放对应的对话内容
     * @param sceneType 播放完成后处理的场景类型
     */
    public void playSceneData(Dialogue bean, PlayData playData, int sceneType) {
        // Same flow as the string variant, but it echoes the whole Dialogue as event 102, leaves
        // mPlayStr as it is and keeps the weather item. A null bean does nothing.
        if (bean!=null) {
            if (listener != null && !isWXLocationScene && Configs.isShowAitalkView && isFirst) {
                listener.onRecordChanged(102, bean);
            }
            if (playData != null) {
                mPlayData = playData;
            }
            isFirst = true;
            setCurSceneType(sceneType);
            VoiceBroadcast.getInstance(context).pause();//暂停语音播报
           play(bean.getMessage(), 4);//播放指定的文本
        }
    }


    /**
     * Reads every phone number and display name from the contacts provider and uploads them as
     * PhoneContact entries through the SearchProvider.
     */
    public void uploadContact() {
        // The flag is set before the query, so an empty or failed read is never retried by this
        // instance.
        if (isUpLoadAddressBook) {
            return;
        }
        isUpLoadAddressBook = true;
        if (context != null) {
            List<PhoneContact> contactList = new ArrayList<>();
            Cursor cursor = null;
            try {
                // 获取手机联系人
                cursor = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract
                                .CommonDataKinds.Phone.DISPLAY_NAME},
                        null,
                        null,
                        null);
                // No cursor or no rows ends the upload early; the finally block still closes any
                // non-null cursor.
                if (cursor == null) {
                    return;
                }
                if (cursor.getCount() == 0) {
                    return;
                }
                if (cursor.moveToFirst()) {// MoveToFirst 将指针返回到游标（集）的第1行
                    do {
                        // Column 0 is NUMBER and column 1 is DISPLAY_NAME, in the order of the
                        // projection above.
                        String number = cursor.getString(0);
                        // Rows with a null or empty number are skipped; in a do-while, continue
                        // still goes through moveToNext.
                        if (number == null || number.equals("")) {
                            continue;
                        }
                        PhoneContact phoneBookEntity = new PhoneContact();

                        String name = cursor.getString(1);
                        // Only spaces are stripped, so "12 34 56" becomes "123456"; other
                        // characters stay.
                        number = number.replace(" ", "");
                        phoneBookEntity.setName(name);
                        phoneBookEntity.setPhone(number);
                        contactList.add(phoneBookEntity);
                    } while (cursor.moveToNext());

                }
            } catch (Exception e) {
                // Exceptions are swallowed; contacts read before the error are still uploaded
                // below.
                e.getStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (contactList == null || contactList.size() == 0) {
                return;
            }
            // This listener ignores both responses. It stays registered until searchProvider or
            // wechatSearchProvider sets another.
            provider.setOnProviderListener(new OnProviderListener() {
                @Override
                public void onReadResponse(int i, int i1) {
                }

                @Override
                public void onProviderResponse(int i, int i1, ProviderResult providerResult) {

                }
            });

            provider.uploadPhoneContact(contactList);
        }

    }

    /****
     * 释放场景
     */
    public void releaseSceneData() {
        // Clears all scene state (which also stops recording), marks playback as over so a pending
        // end event does nothing, and pauses the broadcast.
        clearAitalkStatue();
        isPlaying = false;
        VoiceBroadcast.getInstance(context).pause();
    }

    /**
     * Clears the scene state only; isPlaying and the broadcast are left untouched.
     */
    public void releaseSceneDataWithoutWXControl() {
        clearAitalkStatue();
    }

    /****
     * 重置场景
     */
    public void resetSceneData() {
        // The scene code is examined only while some scene flag is set; with no flag set,
        // everything is released.
        if (isTelphoneScene || isNaviScene || isPeripheryScene || isDianpingScene
                || isXMLYScene || isSearchScene || isNaviDottingScene
                || isNewsScene || isStopNaviScene || isExitNaviScene || isMeldezaRescueScene || isWXReplyScene || isWeChatSendScene || isXMLYScene) {
            switch (curSceneType) {
                // 21: back to the saved scene; preSceneType is kept.
                case 21:
                    curSceneType = preSceneType;
                    break;
                case 22:
                case 24:
                case 45:
                case 48:
                case 52:
                case 55:
                case 59:
                case 82:
                case 113:
                case 123:
                case 126:
                case 161:
                case 162:
                case 168:
                case 170:
                case 173:
                case 177:
                case 178:
                case 179:
                case 181:
                case 183:
                case 189:
                case 191:
                case 192:
                case 224:
                case 226:
                case 231:
                case 232:
                case 253:
                case 254:
                case 263:
                case 265:
                case 304:
                case 305:
                case 311:
                case 312:
                case 313:
                case 326:
                case 327:
                case 328:
                case 330:
                case 605:
                case 703:
                case 704:
                case 707:
                case 709:
                case 711:
                case 714:
                case 716:
                    // These codes end the dialogue: event 101 goes out only while view 3 is
                    // showing, then everything is released.
                    if (WmAitalkManager.getInstance(context).getAitalkDialogue() != null && WmAitalkManager.getInstance(context).getAitalkDialogue().getCurrentView() == 3) {
                        if (listener != null) {
                            listener.onRecordChanged(101, null);
                        }
                    }
                    releaseSceneData();
                    break;
                // 27: restores the saved scene and arms curNoSoundType, so the next silence gives
                // up instead of retrying.
                case 27:
                    curSceneType = preSceneType;
                    preSceneType = 0;
                    curNoSoundType = 21;
                    break;
                // Restores only when both currentScene and preSceneType are nonzero; otherwise
                // curSceneType is kept.
                default:
                    // 恢复到上一个场景
                    if (currentScene != 0 && preSceneType != 0) {
                        curSceneType = preSceneType;
                    }
                    break;
            }
        } else {
            releaseSceneData();
        }

    }

    /****
     * 设置上一种场景状态
     */
    public void setNextPageStatu() {
        // Saves the current code into preSceneType only for the twelve codes that scene 902 can
        // restore. Any other code leaves preSceneType unchanged.
        switch (curSceneType) {
            case 51:
                preSceneType = 51;
                break;
            case 54:
                preSceneType = 54;
                break;
            case 58:
                preSceneType = 58;
                break;
            case 172:
                preSceneType = 172;
                break;
            case 175:
                preSceneType = 175;
                break;
            case 176:
                preSceneType = 176;
                break;
            case 322:
                preSceneType = 322;
                break;
            case 325:
                preSceneType = 325;
                break;
            case 329:
                preSceneType = 329;
                break;
            case 710:
                preSceneType = 710;
                break;
            case 713:
                preSceneType = 713;
                break;
            case 715:
                preSceneType = 715;
                break;
        }
    }

    public void dismiss() {
        // Acts only while the assistant view is shown, so the many dismiss calls in dealPlayScene
        // do nothing once it is closed.
        if (Configs.isShowAitalkView) {
            WmAitalkManager.getInstance(context).dismiss();
        }
    }

    public void dismissWithoutWXControl() {
        WmAitalkManager.getInstance(context).dismissWithoutWXControl();
    }

    /**
     * Ends a prompt sequence: isFirst goes false so the next prompt is not echoed, the weather
     * flag is reset if weather was playing, and the broadcast paused by playSceneData resumes.
     */
    public void releaseState() {
        isFirst = false;
        if (VoiceBroadcast.getInstance(context).isWeatherIn()) {
            VoiceBroadcast.getInstance(context).resetBroadcastingFlag();
        }
        VoiceBroadcast.getInstance(context).resume();
    }

    public void releaseStateWithoutWXControl() {
        isFirst = false;
    }

    /****
     * 清除场景状态
     */
    private void clearAitalkStatue() {
        // Resets every scene flag, both silence markers and all three scene codes to 0, clears the
        // dialogue data and stops recording. With curSceneType at 0, the next finished prompt
        // simply records again.
        isWXLocationScene = false;
        isXMLYScene = false;
        isTelphoneScene = false;
        isNewsScene = false;
        isDianpingScene = false;
        isNaviScene = false;
        isPeripheryScene = false;
        isNaviDottingScene = false;
        isSearchScene = false;
        isExitNaviScene = false;
        isMeldezaRescueScene = false;
        isStopNaviScene = false;
        isWXReplyScene = false;
        isWeChatSendScene = false;
        mSoundNull = false;
        curNoSoundType = 0;
        preSceneType = 0;
        curSceneType = 0;
        currentScene = 0;
        WmAitalkManager.getInstance(context).clearData();
        stopRecording();

    }

    /**
     * Order: the address flag and isFirst are cleared, then the scene state, then any prompt is
     * stopped (or the waiting callback fired), and finally wake listening is turned back on.
     */
    public void stopWXScenePlay() {
        isWXLocationScene = false;
        isFirst = false;
        clearAitalkStatue();
        stopPlay();
        awakeUp();
    }

    public void stopWXScenePlay(GuidanceCallback callbacks){
        // The callback is stored first, so stopPlay can either fire it or pass it to
        // AitalkManager.stop.
        mGuidanceCallback=callbacks;
        if(isWXLocationScene){
            stopWXScenePlay();
        }else {
            stopPlay();
        }
    }

    private void play(String playText, int type) {
        this.playText = playText;
        // Playback waits for the audio source of this type; both callers in this class pass 4.
        VoiceSourceRequestManager.getInstance(context).setOnSourceResponseListener(type, new OnSourceResponseListener() {
            @Override
            public void onResult(int type, boolean request) {
                LogManager.d("pcm", "VR ：： " + request);
                // Refused: the send view is released if shown; then the location dialog is closed
                // if showing, otherwise the assistant view. isPlaying is not set here, so no scene
                // action follows.
                if (!request) {
                    if (Configs.isShowWXSendView) {
                        SenderDialog.getInstance(context).release();
                    }
                    if (PopDialogManager.getInstance(context).isWXLocationShowing()) {
                        PopDialogManager.getInstance(context).dismissLocationDialog();
                    } else if (Configs.isShowAitalkView) {
                        dismiss();
                    }
                } else {
                    // isPlaying is set before the call, so the end event reaches dealPlayScene;
                    // the text is read from the field at this moment.
                    isPlaying = true;
                    AitalkManager.getInstance(context).setHeighVoice();
                    AitalkManager.getInstance(context).playAitalkText(SoundRecordManager.this.playText, type, SoundRecordManager.this);
                }
            }

            @Override
            public void onInterrupt(int i, boolean b) {

            }
        });

    }

    public boolean isVadBos() {
        return isVadBos;
    }


    /**
     * Chooses the spoken reaction to a recognition error; each branch sends an event to the
     * listener first, then plays a prompt whose scene code decides what happens after it.
     */
    public void dealErrorState(int errorCode) {
        switch (errorCode) {
            // Network-type codes send event 18 and play a notice with scene 31, which closes the
            // assistant once spoken.
            case 10120://网络不给力
            case 10146:
            case 10147:
            case 20001:
            case 20002:
            case 20003:
                if (listener != null) {
                    listener.onRecordChanged(18, null);
                }
                playSceneData("\u7f51\u7edc\u4e0d\u7ed9\u529b\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", null, 31);
                break;
            case 5://没有识别到说话
                if (listener != null) {
                    listener.onRecordChanged(7, null);
                }
                // A second silence after a retry (curNoSoundType 21), or silence during the retry
                // scene 21 itself, gives the closing prompt with scene 22. Any other scene is
                // saved in preSceneType and a retry prompt plays with scene 21.
                if (curNoSoundType == 21) {
                    playSceneData("\u60a8\u8fd8\u662f\u6ca1\u6709\u8bf4\u8bdd\uff0c\u6709\u9700\u8981\u518d\u53eb\u5c0f\u65b0", null, 22);
                } else {
                    switch (curSceneType) {
                        case 21:
                            playSceneData("\u60a8\u8fd8\u662f\u6ca1\u6709\u8bf4\u8bdd\uff0c\u6709\u9700\u8981\u518d\u53eb\u5c0f\u65b0", null, 22);
                            break;
                        default:
                            preSceneType = curSceneType;
                            playSceneData("\u60a8\u597d\u50cf\u6ca1\u8bf4\u8bdd\uff0c\u8bf7\u91cd\u65b0\u8bf4\u4e00\u4e0b", null, 21);
                            break;
                    }

                }
                break;
            // Other codes send event 7 with an error string; dealAitalkError then picks the prompt
            // by scene.
            default://其他识别错误
                if (listener != null) {
                    listener.onRecordChanged(7, res.getString(R.string.record_fail3));
                }
                dealAitalkError();

                break;
        }
    }

    /****
     * 处理语音识别错误
     */
    private void dealAitalkError() {
        // currentScene ranges pick the prompt set. Listed codes save themselves and play with 27
        // or 21, so recording resumes in that scene. Unlisted codes play the no-sound text with
        // 24, which clears state and records fresh.
        if (currentScene <= 3 && currentScene >= 1) {
            switch (curSceneType) {
                case 164:
                    preSceneType = 164;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 165:
                    preSceneType = 165;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 169:
                    preSceneType = 169;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 171:
                    preSceneType = 171;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 172:
                    preSceneType = 172;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 175:
                    preSceneType = 175;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 176:
                    preSceneType = 176;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                default:
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                    break;
            }
        } else if (currentScene == 13 && !isWXLocationScene) {
            // Reached for currentScene 13 only outside the address scene, so the later branch for
            // 13 runs only when isWXLocationScene is true.
            switch (curSceneType) {
                case 1:
                    preSceneType = 1;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 4:
                    preSceneType = 4;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                default:
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                    break;
            }
        } else if (currentScene >= 4 && currentScene <= 6) {
            switch (curSceneType) {
                case 41:
                    preSceneType = 41;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                case 43:
                    preSceneType = 43;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                case 44:
                    preSceneType = 44;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                case 46:
                    preSceneType = 46;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                case 49:
                    preSceneType = 49;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                case 51:
                    preSceneType = 51;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 54:
                    preSceneType = 54;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                case 58:
                    preSceneType = 58;
                    SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
                    break;
                default:
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                    break;
            }
        } else if (currentScene == 8) {
            switch (curSceneType) {
                case 187:
                    preSceneType = 187;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                case 190:
                    preSceneType = 190;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                default:
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                    break;
            }
        } else if (currentScene == 9) {
            switch (curSceneType) {
                case 261:
                    preSceneType = 261;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                case 264:
                    // Saves 261 rather than 264, so the restore after the prompt returns to code
                    // 261.
                    preSceneType = 261;
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 21);
                    break;
                default:
                    SoundRecordManager.getSoundRecordManager().playSceneData(res.getString(R.string.scene_nosound), null, 24);
                    break;
            }
        } else if (currentScene == 13) {
            // Address scene: a failure in code 1 sets mSoundNull and replays with scene 4, which
            // records again. A failure in 4 plays one of two texts chosen by mSoundNull with scene
            // 3, then clears the address flag. Other codes play nothing.
            switch (curSceneType) {
                case 1:
                    mSoundNull = true;
                    SoundRecordManager.getSoundRecordManager().playSceneData("您好像没说话哦，请重新说一下", null, 4);
                    break;
                case 4:
                    String wechatDoubleText = mSoundNull
                            ? "\u60a8\u8fd8\u662f\u6ca1\u6709\u8bf4\u8bdd\uff0c\u6709\u9700\u8981\u518d\u53eb\u5c0f\u65b0"
                            : "\u6ca1\u6cd5\u8bc6\u522b\u6307\u4ee4\uff0c\u5bfc\u822a\u5df2\u53d6\u6d88";
                    SoundRecordManager.getSoundRecordManager().playSceneData(wechatDoubleText, null, 3);
                    mSoundNull = false;
                    isWXLocationScene = false;
                    break;
            }
        } else {
            // Any currentScene outside the ranges above, including 0, plays a guide prompt with
            // scene 27.
            SoundRecordManager.getSoundRecordManager().playSceneData(AppUtils.getRandomData(AitalkConstants.COMMAND_GIDELANGUAGE_NORECORD), null, 27);
        }
    }


    /**
     * Returns -1 when the context is not a MainActivity, which includes before init while it is
     * still null.
     */
    public int getCurrentPagePosition() {
        if (context instanceof MainActivity) {
            return ((MainActivity) context).getCurrentPagePosition();
        }
        return -1;
    }

    /**
     * Registers a listener that parses the response with Gson and sends event 6 with the result,
     * or 11 when parsing yields null (for example a null response string), then starts the phone
     * book query.
     */
    public void searchProvider( String str) {
        provider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onReadResponse(int i, int i1) {

            }

            @Override
            public void onProviderResponse(int i, int i1, ProviderResult providerResult) {
                AitalkPhoneContactSearchResult searchResult = new Gson().fromJson(providerResult.getResponseStr(), AitalkPhoneContactSearchResult.class);
                if (listener != null) {
                    int type = searchResult == null ? 11 : 6;
                    listener.onRecordChanged(type, searchResult);
                }
            }
        });
        provider.phoneBookSearchTTSText(str);
    }


    public void releaseWXProvider(){
        if(provider!=null){
            provider.xiMaCancle();
        }
    }

    /****
     * 跳转到指定模块
     * @param index  指定模块
     */
    public void startLauncherModel(int index, boolean switchPage) {
        // If the launcher activity is current, the page is shown directly. Otherwise, listed phone
        // models start the activity through WLMuManager with the index as an int extra; others go
        // through PageChangedService with PAGE_POSITION 14 and the index.
        boolean isMainPage = WmAitalkManager.getInstance(context).checkCurrentActivity("com.meldeza.welink.launcher", switchPage);
        if (isMainPage) {
            OutRecordingManager.showPageByModel((MainActivity) context, index);
        } else {
            if (Configs.isAdapterPhone(android.os.Build.MODEL)) {
                WLMuManager.getInstance(context).adbStartApp("-n com.meldeza.welink.launcher/com.ellaza.meldeza.launcher.MainActivity --ei index " + index);
            } else {
                Intent intentSV = new Intent(context, PageChangedService.class);
                intentSV.putExtra("PAGE_POSITION", 14);
                intentSV.putExtra("index", index);
                intentSV.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intentSV);
            }
        }
    }

    /**
     * Starts navigation to the POI from the current page, records the statistic, then switches to
     * launcher page 2; toNaviWechat and toNaviGroup follow the same three steps with other
     * OutCallNaviManager calls.
     */
    public void toNavi(Poi poi) {
        OutCallNaviManager.goAiltakNaviByPoi(context, poi, ((MainActivity) context).getCurrentPagePosition());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        ((MainActivity) context).switchLauncherPage(2);
    }

    private void toNaviWechat(Poi poi) {
        OutCallNaviManager.goNaviByPoi(context, poi, ((MainActivity) context).getCurrentPagePosition());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        ((MainActivity) context).switchLauncherPage(2);
    }

    private void toNaviGroup(PlayData playData) {
        OutCallNaviManager.wxGroupNavi(context, playData.getPoi(), playData.getContactInfo());
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
        ((MainActivity) context).switchLauncherPage(2);
    }

    private void toNaviSearchNearby(String name) {
        // Switches to page 2 only when checkCurrentActivity reports the app's own activity is not
        // current. The search then uses the page position read after any switch.
        boolean isNavi = WmAitalkManager.getInstance(context).checkCurrentActivity(context.getPackageName(), true);
        if (!isNavi) {
            ((MainActivity) context).switchLauncherPage(2);
        }
        OutCallNaviManager.nearBySerach(context, ((MainActivity) context).getCurrentPagePosition(), name);
        AppUtils.setMapbarMobStat(context, "com.ellaza.android.carnavi");
    }

    /**
     * True while any voice UI is up: the assistant view, either location popup state, or the send
     * view. Results and errors are ignored when it is false.
     */
    public boolean isShowVR(){
        return Configs.isShowAitalkView||PopDialogManager.getInstance(context).isWXLocationShowing()||PopDialogManager.getInstance(context).isWXLocationShowingTiming()||Configs.isShowWXSendView;
    }

    /**
     * Completion hook for a stop request: stopPlay fires it itself when nothing is playing, and
     * otherwise hands it to AitalkManager.stop.
     */
    public interface GuidanceCallback{
        //提示播报完成
      void guidanceDone();
    }
    /**
     * Forwards the name as a CommandInfo method to the application first, then mirrors "startMute"
     * and "cancelMute" into AudioStateManager; other names are only forwarded.
     */
    public void sendBroadCast(String name) {
        CommandInfo info = new CommandInfo();
        info.setMethod(name);
        MainApplication.getInstance().onCommandReceiveVoice(context, info);
        if (name.equals("startMute")) {
            AudioStateManager.getInstance().setAitalkMute(true);
        } else if (name.equals("cancelMute")) {
            AudioStateManager.getInstance().setAitalkMute(false);
        }

    }


    /**
     * Same pattern as searchProvider for the two filter arguments, but the parsed WechatSearchBean
     * is sent with event 90, or 11 when parsing yields null.
     */
    public void wechatSearchProvider(String filterField,String filterContent) {
        provider.setOnProviderListener(new OnProviderListener() {
            @Override
            public void onReadResponse(int i, int i1) {

            }

            @Override
            public void onProviderResponse(int i, int i1, ProviderResult providerResult) {
                WechatSearchBean wechatBean = new Gson().fromJson(providerResult.getResponseStr(), WechatSearchBean.class);
                if (listener != null) {
                    int type = wechatBean == null ? 11 : 90;
                    listener.onRecordChanged(type, wechatBean);
                }
            }
        });
        provider.wechatSearchTTSText(filterField,filterContent);
    }
}
