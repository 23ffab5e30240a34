/*
 * Wraps the iFlytek wake-word engine (VoiceWakeuper) and an AIUI agent behind IWelinkSpeech, and
 * reports what they do to one ISpeechUserListener. init starts the speech utility and the wakeuper
 * at once, but creates the AIUI agent only one second later on a Handler. Until then, and again
 * after destroy, the recording, history and sleep calls find no agent and do nothing. awakeUp
 * starts wake-word listening and passes the recognised wake id to the listener. The recording
 * calls send AIUI messages, and AIUI events come back through mAIUIListener as numeric states.
 * Audio comes from the microphone or, when isUSBRecordState is set and WLMuManager reports
 * recording support, from MainActivity's record listener.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.VoiceWakeuper;
import com.iflytek.cloud.WakeuperListener;
import com.iflytek.cloud.WakeuperResult;
import com.iflytek.cloud.util.ResourceUtil;
import com.ellaza.android.aitalk.AiuiResultAdapter;
import com.ellaza.android.aitalk.ISpeechUserListener;
import com.ellaza.android.aitalk.IWelinkSpeech;
import com.ellaza.android.aitalk.SpeechResult;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.meldeza.android.welink.muapi.WLMuManager;

/**
 * Welink 科大讯飞语音
 */
public class WelinkAiuiSpeechImpl implements IWelinkSpeech {

    private static final String TAG = "message";
    private static final String AIUI_FILE_PATH = "cfg/aiui_phone.cfg";

    private Context mContext;

    private VoiceWakeuper mIvw;
    private ISpeechUserListener mSpeechUserListener;

    /**
     * Passed with most AIUI messages, describing 16 kHz audio data.
     */
    private String params = "sample_rate=16000,data_type=audio";

    private AiuiResultAdapter aiuiResultAdapter;

    /**
     * Updated from AIUI status events; startRecording skips its wake message only while this
     * equals 3.
     */
    private int mAIUIState = 1;
    /**
     * AIUI Agent
     */
    private AIUIAgent mAIUIAgent = null;

    /**
     * 语音唤醒阈值
     */
    private int curThresh = 1450;
    /**
     * 唤醒一次后是否保持唤醒
     */
    private String keep_alive = "1";
    /**
     * 云端唤醒模式
     */
    private String ivwNetMode = "0";


    private Handler handler = new Handler();

    /**
     * Set only through setParameters("isUsbRecord"); it must also pass the WLMuManager support
     * check before head-unit audio replaces the microphone.
     */
    private boolean isUSBRecordState;

    public WelinkAiuiSpeechImpl() {

    }

    @Override
    public void init(Context context) {
        mContext = context;
        ininAiuiAwake(context);

        // The Handler uses the looper of the thread that calls init, and the null check stops a
        // second agent being made when init runs twice within the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAIUIAgent == null) {
                    Log.e(TAG, "create aiui agent");
                    mAIUIAgent = AIUIAgent.createAgent(context, CommonUtil.getAIUIParams(context, AIUI_FILE_PATH), mAIUIListener);
                }
            }
        }, 1000);


    }

    /**
     * Must run before awakeUp: SpeechUtility has to exist before createWakeuper, and the resource
     * path stored here is later passed as ivw_res_path.
     */
    public void ininAiuiAwake(Context context) {
        StringBuffer param = new StringBuffer();
        param.append("appid=YOUR_APP_ID");
        param.append(",");
        param.append("engine_mode=msc");
        // 应用程序初始化
        SpeechUtility.createUtility(context, param.toString());
        // 1.创建VoiceWakeuper 对象
        mIvw = VoiceWakeuper.createWakeuper(context, null);
        resource = getResource(context);
    }

    /**
     * 唤醒
     */
    @Override
    public void awakeUp() {
        // 2.开始唤醒
        mIvw = VoiceWakeuper.getWakeuper();
        // getWakeuper returns the instance built in ininAiuiAwake; if there is none, awakeUp does
        // nothing and no listening starts.
        if (mIvw != null) {

            // 清空参数
            mIvw.setParameter("params", null);
            // 唤醒门限值，根据资源携带的唤醒词个数按照“id:门限;id:门限”的格式传入
            mIvw.setParameter("ivw_threshold", "0:" + curThresh);
            // 设置唤醒模式
            mIvw.setParameter("sst", "wakeup");
            // 设置唤醒一句话后保持唤醒的方式
            mIvw.setParameter("keep_alive", keep_alive);
            mIvw.setParameter("ivw_net_mode", ivwNetMode);
            // 设置唤醒资源路径
            mIvw.setParameter("ivw_res_path", resource);
            // 设置唤醒录音格式（需要在startListening前设置，包含有音频头）
            mIvw.setParameter("audio_format", "wav");
            // For head-unit audio the source is switched to a pushed stream before startListening,
            // and each non-null buffer from MainActivity is written into the wakeuper.
            if (isUSBRecordState && WLMuManager.getInstance(mContext).isHuSupportRecording()) {
                mIvw.setParameter("audio_source", "-1");// 设置从 AUDIOSOURCE_PCM（自定义“音频源”，传入音频流）传入音频
                MainActivity.getInstance().setRecordListener(new OnRecordListener() {
                    @Override
                    public void onReceiveRecordChange(byte[] bytes) {
                        if (bytes != null) {
                            mIvw.writeAudio(bytes, 0, bytes.length);
                        }
                    }
                });
            }
            //开始唤醒
            mIvw.startListening(mWakeuperListener);
        }
    }

    //唤醒资源路径
    private String resource;

    private String getResource(Context context) {
        // Resolves the wake resource ivw/ivw.jet from the app's assets into a path the engine
        // accepts.
        String resPath = ResourceUtil.generateResourcePath(context, ResourceUtil.RESOURCE_TYPE.assets, "ivw/ivw.jet");
        return resPath;
    }

    /**
     * 取消唤醒
     */
    @Override
    public void cancalAwakeUp() {
        // 停止唤醒监听
        if (mIvw != null) {
            // Only stops listening; the wakeuper stays alive so awakeUp can restart it, and
            // destroy releases it.
            mIvw.stopListening();
        }
    }

    /**
     * 开始录音
     * 录音完成调用stopRecording方法
     */
    @Override
    public void startRecording() {
        // With no agent yet (the first second after init, or after destroy) nothing is sent and no
        // state 0 is reported.
        if (mAIUIAgent != null) {
            if (3 != mAIUIState) {
                // 开启唤醒
                AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
                mAIUIAgent.sendMessage(wakeupMsg);
            }
            // 连续发送音频
            if (isUSBRecordState && WLMuManager.getInstance(mContext).isHuSupportRecording()) {
                // Head-unit audio is pushed buffer by buffer instead of asking AIUI to record from
                // the microphone.
                setCarRecordData();
            } else {
                // 请求mic录音
                AIUIMessage writeMsg = new AIUIMessage(22, 0, 0, params, null);
                mAIUIAgent.sendMessage(writeMsg);
            }
            updateRecordStatus(0);
        }
    }

    /**
     * Each non-null buffer MainActivity delivers is sent to the agent as its own message, carrying
     * params and the bytes.
     */
    private void setCarRecordData() {

        MainActivity.getInstance().setRecordListener(new OnRecordListener() {
            @Override
            public void onReceiveRecordChange(byte[] bytes) {
                Log.i(TAG, "接收车机数据+" + bytes);
                if (bytes != null) {
                    AIUIMessage writeMsg = new AIUIMessage(2, 0, 0, params, bytes);
                    mAIUIAgent.sendMessage(writeMsg);
                }
            }
        });

    }

    /**
     * 结束录音
     */
    @Override
    public void stopRecording() {
        // The stop message follows the same condition startRecording used to pick the audio source.
        if (isUSBRecordState && WLMuManager.getInstance(mContext).isHuSupportRecording()) {
            // Both branches send nothing without an agent, but state 4 is still reported below.
            if (mAIUIAgent != null) {
                // 主动停止录音
                AIUIMessage msg = new AIUIMessage(3, 0, 0, params, null);
                mAIUIAgent.sendMessage(msg);
            }
        } else {
            if (mAIUIAgent != null) {
                // 主动停止录音
                AIUIMessage msg = new AIUIMessage(23, 0, 0, params, null);
                mAIUIAgent.sendMessage(msg);
            }
        }
        updateRecordStatus(4);
    }

    /**
     * 清除记忆
     */
    public void cleanHistory() {
        // 发送清除会话
        if (mAIUIAgent != null) {
            AIUIMessage msg = new AIUIMessage(21, 0, 0, params, null);
            mAIUIAgent.sendMessage(msg);
        }
    }

    /**
     * 主动休眠
     */
    public void eventSleep() {
        if (mAIUIAgent != null) {
            AIUIMessage msg = new AIUIMessage(8, 0, 0, params, null);
            mAIUIAgent.sendMessage(msg);
        }
    }

    /**
     * 销毁录音模块
     */
    @Override
    public void destroy() {
        // 释放资源
        mIvw = VoiceWakeuper.getWakeuper();
        // The wakeuper is released first; then the agent is stopped, destroyed and cleared, so
        // later start and stop calls do nothing until init runs again.
        if (mIvw != null) {
            mIvw.destroy();
        }

        if (mAIUIAgent != null) {
            AIUIMessage stopMsg = new AIUIMessage(6, 0, 0, null, null);
            mAIUIAgent.sendMessage(stopMsg);
            mAIUIAgent.destroy();
            mAIUIAgent = null;
            // Cleared with the agent; both listeners create a new adapter lazily when they next
            // need one.
            aiuiResultAdapter = null;
        }

    }

    /**
     * 设置回调监听
     */
    @Override
    public void setSpeechUserListener(ISpeechUserListener speechUserListener) {
        mSpeechUserListener = speechUserListener;
    }

    @Override
    public void setParameters(String name, Object object) {
        if ("isUsbRecord".equals(name)) {
            // The value is unboxed from Object, so a non-Boolean throws ClassCastException and
            // null throws NullPointerException.
            isUSBRecordState = (boolean) object;
        }
    }


    /**
     * 唤醒回调
     */
    private WakeuperListener mWakeuperListener = new WakeuperListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onResult(WakeuperResult result) {

            Log.e(TAG, "onResult===" + result.getResultString());
            if (aiuiResultAdapter == null) {
                aiuiResultAdapter = new AiuiResultAdapter();
            }
            // The listener hears of a wake only when the "id" field taken from the result JSON is
            // non-empty.
            String s = aiuiResultAdapter.parseJSONWithJSONObject(result.getResultString(), "id");

            if (mSpeechUserListener != null && !TextUtils.isEmpty(s)) {
                mSpeechUserListener.awakeUp(s);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Wake errors are only logged and never reach mSpeechUserListener.
            Log.e(TAG, "onError===" + error.toString());
        }

        @Override
        public void onEvent(int eventType, int isLast, int arg2, Bundle arg3) {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }
    };


    /**
     * 说话监听
     */
    private AIUIListener mAIUIListener = new AIUIListener() {

        @Override
        public void onEvent(AIUIEvent event) {
            switch (event.eventType) {
                case 4://唤醒事件
                    Log.i(TAG, "唤醒事件 " + event.info);
                    break;
                case 1://结果事件
                    dealEventResult(event);
                    break;

                case 2://错误事件
                    AppUtils.writeTxtToFile("AuI", "错误码==== " + event.arg1);
                    Log.e(TAG, "错误码==== " + event.arg1);
                    if (mSpeechUserListener != null) {
                        mSpeechUserListener.onError(event.arg1);
                    }
                    break;

                case 3://状态事件
                    // Stored so startRecording knows whether to send a wake message; values 1 to 3
                    // are also logged, and 2 and 3 are forwarded as states 2 and 1.
                    mAIUIState = event.arg1;
                    if (1 == mAIUIState) {
                        Log.i(TAG, "AIUI未开启");
                    } else if (2 == mAIUIState) {
                        Log.i(TAG, "等待唤醒");
                        updateRecordStatus(2);
                    } else if (3 == mAIUIState) {
                        Log.i(TAG, "可进行交互");
                        updateRecordStatus(1);
                    }
                    break;

                case 5://休眠事件
                    updateRecordStatus(3);
                    Log.i(TAG, "休眠");
                    break;

                case 6://语音状态事件
                    // arg1 0 gives state 6 and 2 gives state 7; 3 gives state 1, then state 8,
                    // then error 5. Any other value is ignored.
                    if (event.arg1 == 0) {
                        updateRecordStatus(6);
                    } else if (2 == event.arg1) {
                        updateRecordStatus(7);
                    } else if (3 == event.arg1) {
                        updateRecordStatus(1);
                        updateRecordStatus(8);
                        if (mSpeechUserListener != null) {
                            mSpeechUserListener.onError(5);
                        }
                    }
                    break;

                case 11://开始录音
                    Log.i(TAG, "开始录音");
                    break;

                case 12://停止录音
                    Log.i(TAG, "停止录音");
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Every state change goes through here, and it is dropped when no listener is set.
     */
    private void updateRecordStatus(int status) {
        if (mSpeechUserListener != null) {
            mSpeechUserListener.onSpeechState(status);
        }
    }


    private void dealEventResult(AIUIEvent event) {
        if (aiuiResultAdapter == null) {
            aiuiResultAdapter = new AiuiResultAdapter();
        }
        // A result with a part string goes to onPartResult, a full result to onResult, and a null
        // result is reported as error -1.
        SpeechResult speechResult = aiuiResultAdapter.adapterSpeechData(event);
        if (mSpeechUserListener != null) {
            if (speechResult != null) {
                if (speechResult.getPartString() != null) {
                    mSpeechUserListener.onPartResult(speechResult.getPartString());
                } else {
                    mSpeechUserListener.onResult(speechResult);
                }
            } else {
                mSpeechUserListener.onError(-1);
            }
        }
    }
}
