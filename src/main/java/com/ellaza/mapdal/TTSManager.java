/*
 * Static front end for speech and sound playback, sitting between native code, the default
 * TTSPlayer and an optional app-supplied player. init must run first: it creates a Handler on the
 * calling thread's Looper and passes mInternalEventHandler to nativeInit. Native code then calls
 * that handler to play text or sounds, and each call is routed to mPlayerListener when one is set,
 * otherwise to TTSPlayer. Audio stream events from TTSPlayer go through
 * mInternalTTSStreamDataChangeListener to the app's listener; the thread delivering onFinish then
 * waits on mTTSObject until notifyTTSThread runs. Most calls check mInited and only log an error
 * before init or after cleanup.
 */
package com.ellaza.mapdal;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

/**
 * 该类用来管理SDK中的TTS模块<br>
 *
 * 主要提供的功能包括：<br>
 *
 * 1. 注册监听器<br>
 *
 * 2. 查看和修改音色<br>
 *
 * 3. 主线程消息处理<br>
 *
 * 4. 播放控制
 */
public final class TTSManager {
    private static final String TAG = "[TTSManger]";

    private final static int TTS_SUCCESS = 0;

    /**
     * 焦点丢失后的策略分类
     */
    public static class FocusLossStrategy {
        /**
         * 停止播放
         */
        public static final int stopVoice = 0;
        /**
         * 减弱音量播放
         */
        public static final int weakerVoice = 1;
    }

    /**
     * 错误码分类
     */
    public class ErrorType {
        /**
         * 无错误<br><br>
         */
        public static final int none = 0;
        /**
         * 文件出错
         */
        public static final int fileError = 1;
        /**
         * 正在播放
         */
        public static final int isPlaying = 2;
        /**
         * 初始化错误
         */
        public static final int initError = 3;
        /**
         * 其它错误
         */
        public static final int otherError = 4;
    }

    /**
     * TTS主线程事件处理
     */
    private interface InternalEventHandler {
        /**
         * 播放TTS文本
         * @param text 要播放的TTS文本
         */
        public void onPlayTTSText(String text);

        /**
         * 播放声音文件（.raw or .wav）
         * @param filePath 要播放的声音文件的全路径
         */
        public void onPlaySound(String filePath);

        /**
         * 在后台播放声音文件（.raw or .wav）
         * @param filePath 要播放的声音文件的全路径
         * @return 返回值可以通过TTSManager.ErrorType中的值来判断播放是否成功
         */
        public int onPlaySoundInBackground(String filePath);

        /**
         * 强制停止播放
         */
        public void onForceStop();
    }

    /**
     * 用于处理TTS播放的接口
     */
    public interface TTSPlayerListener {
        /**
         * 播放TTS文本
         * @param text 要播放的TTS文本
         */
        public void onPlayTTSText(String text);

        /**
         * 播放声音文件（.raw or .wav）
         * @param filePath 要播放的声音文件的全路径
         */
        public void onPlaySound(String filePath);

        /**
         * 在后台播放声音文件（.raw or .wav）
         * @param filePath 要播放的声音文件的全路径
         * @return 返回值可以通过TTSManager.ErrorType中的值来判断播放是否成功
         */
        public int onPlaySoundInBackground(String filePath);

        /**
         * 强制停止播放
         */
        public void onForceStop();
    }

    /**
     * 添加TTS文字变化监听器
     */
    static public interface TTSTextChangeListener {
        /**
         * 该函数会在调用TTS播放函数之前，回调TTS文本给上层。
         * @param text 要播放的TTS文本
         */
        void onTTSTextChange(String text);
    }

    /**
     * Receives the TTS audio stream through mInternalTTSStreamDataChangeListener. Once one is
     * installed, the thread that delivers onFinish stays blocked afterwards until notifyTTSThread
     * is called.
     */
    static public interface TTSStreamDataChangeListener {
        void onStart();
        void onFinish();
        void onNewData(byte[] data);
    }

    /**
     * 指定音量调节数据流
     */
    public static void setVolume(int volume) {
        // Same effect as setStreamVolume; both forward to TTSPlayer.setStreamVolume.
        TTSPlayer.setStreamVolume(volume);
    }

    /**
     * 获取当前音量调节数据流
     */
    public static int getVolume() {
        // Same result as getStreamVolume.
        return TTSPlayer.getStreamVolume();
    }

    /**
     * 设置焦点丢失后的处理策略<br>
     * 参考TTSManager.FocusLossStrategy<br>
     * @param strategy <b>param</b>
     */
    public static void setFocusLossStrategy(int strategy) {
        // The value is passed through without checks; FocusLossStrategy names 0 and 1.
        TTSPlayer.setFocusLossStrategy(strategy);
    }

    /**
     * 指定音量调节数据流
     */
    public static void setStreamVolume(int volume) {
        TTSPlayer.setStreamVolume(volume);
    }

    /**
     * 获取当前音量调节数据流
     */
    public static int getStreamVolume() {
        return TTSPlayer.getStreamVolume();
    }

    /**
     * 设置播放音量
     */
    public static void setPlayerVolume(float left, float right) {
        TTSPlayer.setPlayerVolume(left, right);
    }

    /**
     * 获取播放音量
     */
    public static void getPlayerVolume(float[] value) {
        // Nothing is returned; TTSPlayer fills the array the caller supplies.
        TTSPlayer.getPlayerVolume(value);
    }

    /**
     * 查看当前是否有媒体正在播放<br>
     * return true表示正在播放，否则没有媒体正在播放
     */
    public static boolean isMediaPlaying() {
        return TTSPlayer.isMediaPlaying();
    }

    /**
     * 暂停播放<br>
     */
    public static void pausePlay() {
        TTSPlayer.pausePlay();
    }

    /**
     * 恢复播放<br>
     */
    public static void resumePlay() {
        TTSPlayer.resumePlay();
    }

    /**
     * Custom player used by mInternalEventHandler. When it is null, playback falls back to
     * TTSPlayer, and notifyAudioThread only forwards to TTSPlayer in that case.
     */
    private static TTSPlayerListener mPlayerListener = null;
    /**
     * Holds a listener passed to setListener while playback was incomplete. The Handler moves it
     * into mPlayerListener on the next main-thread message.
     */
    private static TTSPlayerListener mAttemptPlayerListener = null;

    private static TTSRoleDescription mTtsRoleDescription = null;

    /**
     * Makes a second init call only log an error and gates most other calls. cleanup clears it, so
     * init can run again afterwards.
     */
    private static boolean mInited = false;
    private static Handler mHandler = null;
    /**
     * Milliseconds that onPlayTTSText sleeps on its own thread before playing;
     * mDelayedDurationAfterPlayTTS is the sleep after playing. A value of 0 or below skips the
     * sleep.
     */
    private static long mDelayedDurationBeforePlayTTS = 0L;
    private static long mDelayedDurationAfterPlayTTS = 0L;
    private static TTSTextChangeListener mTextChangeListener = null;
    private static TTSStreamDataChangeListener mTTSStreamDataChangeListener = null;

    /**
     * Monitor shared by onFinish and notifyTTSThread. In this class, mIsBlockTTSThread is read and
     * written only while holding it.
     */
    public static Object mTTSObject = new Object();
    private static boolean mIsBlockTTSThread = false;

    /**
     * Registered with TTSPlayer in init. Each event is forwarded to mTTSStreamDataChangeListener
     * when one is set; otherwise the event is ignored.
     */
    private static TTSStreamDataChangeListener mInternalTTSStreamDataChangeListener = new TTSStreamDataChangeListener() {
        @Override
        public void onStart() {
            if(mTTSStreamDataChangeListener!=null){
                Logger.d(TAG,"[onStart]");
                mTTSStreamDataChangeListener.onStart();
            }
        }

        @Override
        public void onFinish() {
            Logger.d(TAG,"[onFinish]");
            // With no listener set, onFinish returns at once and never blocks.
            if(mTTSStreamDataChangeListener!=null){
                synchronized(TTSManager.mTTSObject){
                    // The flag is raised before the listener runs, so a notifyTTSThread call made
                    // from inside the listener already finds it true and clears it, and the wait
                    // below is skipped.
                    mIsBlockTTSThread = true;
                }
                mTTSStreamDataChangeListener.onFinish();
                // 阻塞TTS线程，直到notifyTTSThread被调用
                synchronized(TTSManager.mTTSObject){
                    Logger.d(TAG,"[onFinish] wait before");
                    // The flag is set under the lock before the listener is called. notifyTTSThread
                    // clears it under the same lock, and the while loop keeps waiting after
                    // interrupts or early wakeups until the flag is cleared.
                    while(mIsBlockTTSThread)try{
                        mTTSObject.wait();
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                    Logger.d(TAG,"[onFinish] wait after");
                }
            }
        }

        @Override
        public void onNewData(byte[] data) {
            if(mTTSStreamDataChangeListener!=null){
                mTTSStreamDataChangeListener.onNewData(data);
            }
        }
    };

    /**
     * Passed to nativeInit, so native code drives playback through these methods. The three play
     * methods check isForceStop first, then use mPlayerListener if it is set, or TTSPlayer
     * otherwise.
     */
    private static InternalEventHandler mInternalEventHandler = new InternalEventHandler() {
        @Override
        public void onPlayTTSText(String text) {
            // The delay comes before the force-stop check, so a stop that arrives during the sleep
            // still suppresses playback.
            if (mDelayedDurationBeforePlayTTS > 0) {
                try {
                    Thread.sleep(mDelayedDurationBeforePlayTTS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (isForceStop()) {
                Logger.d(1, "[onPlayTTSText] force stop");
            } else {
                // The text listener is told before playback, whichever player is used.
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTTSTextChange(text);
                }
                if (mPlayerListener != null)
                    mPlayerListener.onPlayTTSText(text);
                else
                    TTSPlayer.playTTSText(text);

                // Runs only when the text was played; a forced stop also skips the trailing delay.
                if (mDelayedDurationAfterPlayTTS > 0) {
                    try {
                        Thread.sleep(mDelayedDurationAfterPlayTTS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onPlaySound(String filePath) {
            if (isForceStop()) {
                Logger.d(1, "[onPlaySound] force stop");
            } else {
                if (mPlayerListener != null)
                    mPlayerListener.onPlaySound(filePath);
                else
                    TTSPlayer.playSound(filePath);
            }
        }

        @Override
        public int onPlaySoundInBackground(String filePath) {
            // Stays 0, which is ErrorType.none, when playback is force-stopped, so a skipped sound
            // reports no error.
            int state = 0;
            if (isForceStop()) {
                Logger.d(1, "[onPlaySoundInBackground] force stop");
            } else {
                if (mPlayerListener != null)
                    state = mPlayerListener.onPlaySoundInBackground(filePath);
                else
                    state = TTSPlayer.playSoundInBackground(filePath);
            }

            return state;
        }

        @Override
        public void onForceStop() {
            // Unlike the play methods, stopping is never skipped by isForceStop.
            if (mPlayerListener != null)
                mPlayerListener.onForceStop();
            else
                TTSPlayer.forceStop();
        }
    };

    private static native void nativeInit(InternalEventHandler handler);

    private static native void nativeSetInternalListener(InternalEventHandler listener);

    private static native void nativePlayTTSText(String text);

    private static native void nativeCleanup();

    private static native TTSRoleDescription[] nativeEnumTTSRoles();

    private static native void nativeSetTTSRoleByFileName(String fileName);

    private static native boolean nativeIsForceStop();

    private static native void nativeCallback();

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so init must run
     * on a thread that has one. That thread is where handleMessage, and therefore nativeCallback,
     * later runs.
     */
    protected static void init(AudioManager audioManger, int streamType) {
        if (!mInited) {
            TTSPlayer.init(audioManger, streamType);

            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each message first installs a listener deferred by setListener, then passes
                    // control to native code through nativeCallback.
                    if (mAttemptPlayerListener != null) {
                        mPlayerListener = mAttemptPlayerListener;
                        mAttemptPlayerListener = null;
                    }
                    nativeCallback();
                }
            };
            mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);

            nativeInit(mInternalEventHandler);

            TTSPlayer.setTTSStreamDataChangeListener(mInternalTTSStreamDataChangeListener);

            mInited = true;
        } else {
            Logger.e(TAG, "TTS has been initialized somewhere!");
        }
    }

    /**
     * Must be called on the main thread. While TTSPlayer reports playback incomplete, the listener
     * is parked and takes effect on the next Handler message, and a later call replaces the parked
     * one. Passing null at that point cancels the parked listener but keeps the current one.
     */
    public static void setListener(TTSPlayerListener listener) {
        NativeEnv.enforceMainThread();

        if (TTSPlayer.isTTSPlayingCompeleted()) {
            mPlayerListener = listener;
        } else {
            mAttemptPlayerListener = listener;
        }
    }

    /**
     * 设置TTS文本变化监听器, 该函数会在调用TTS播放函数之前，回调TTS文本给上层
     * @param listener TTS文本变化监听器接口
     */
    public static void setTTSTextChangeListener(TTSTextChangeListener listener) {
        // Unlike the delay setters, this call is dropped, with a log, before init.
        if (mInited) {
            mTextChangeListener = listener;
        } else {
            Logger.d(TAG, "[setTTSTextChangeListener] -> Uninitialized");
        }
    }

    /**
     * 设置焦点变化监听回调
     * @param listener
     */
    public static void setOnAudioFocusChangeListener(
            AudioManager.OnAudioFocusChangeListener listener) {
        TTSPlayer.setOnAudioFocusChangeListener(listener);
    }

    /**
     * Posts an empty message with what 0, so handleMessage runs nativeCallback on the Handler's
     * thread.
     */
    private static void sendMessageToMainThread() {
        if (mInited) {
            if (mHandler != null)
                mHandler.sendEmptyMessage(0);
        } else {
            Logger.e(TAG, "[sendMessageToMainThread] -> Uninitialized!");
        }
    }

    /**
     * Forwards only when the default player is in use; with a custom mPlayerListener the signal is
     * logged and dropped.
     */
    private static void notifyAudioThread(boolean value) {
        if (mInited) {
            if (mPlayerListener == null)
                TTSPlayer.notifyAudioThread(value);
            else
                Logger.w(TAG, "Don't use the default player!");
        } else {
            Logger.e(TAG, "[notifyAudioThread] -> Uninitialized!");
        }
    }

    /**
     * mInited is cleared first, so gated calls made during teardown already take their
     * uninitialized paths. A thread blocked in onFinish is released before nativeCleanup and
     * TTSPlayer.cleanup run.
     */
    protected static void cleanup() {
        if (mInited) {
            mInited = false;

            notifyTTSThread();
            nativeCleanup();
            TTSPlayer.cleanup();
        } else {
            Logger.e(TAG, "[cleanup] -> Uninitialized!");
        }
    }

    /**
     * 枚举当前存在的合成角色
     * @return TTSRoleDescription数组
     */
    public static TTSRoleDescription[] enumTTSRoles() {
        if (mInited) {
            return nativeEnumTTSRoles();
        } else {
            Logger.e(TAG, "[enumTTSRoles] -> Uninitialized!");
            // Before init the result is an empty array, never null.
            return new TTSRoleDescription[0];
        }
    }

    public static TTSRoleDescription getRole() {
        if (mInited) {
            return TTSManager.mTtsRoleDescription;
        } else {
            Logger.e(TAG, "[getRole] -> Uninitialized!");

            return null;
        }
    }

    /**
     * 指定当前使用指定角色合成文本
     * @param role 角色描述
     */
    public static void setRole(TTSRoleDescription role) {
        if (mInited) {
            // role must be non-null. Its file name goes to native code before the Java-side
            // description is replaced.
            nativeSetTTSRoleByFileName(role.getFileName());

            synchronized (TTSManager.mTtsRoleDescription) {
                TTSManager.mTtsRoleDescription = role;
            }
        } else {
            Logger.e(TAG, "[setRole] -> Uninitialized");
        }
    }

    /**
     * 指定当前使用默认角色合成文本
     */
    public static void resetRole() {
        if (mInited) {
            // A null file name is sent to native code, and the Java side rebuilds the same default
            // description that init creates.
            nativeSetTTSRoleByFileName(null);

            synchronized (TTSManager.mTtsRoleDescription) {
                TTSManager.mTtsRoleDescription = new TTSRoleDescription(1, "默认", null, 0);
            }
        } else {
            Logger.e(TAG, "[resetRole] -> Uninitialized");
        }
    }

    /**
     * 询问当前是否接收到强制停止播放的消息
     */
    public static boolean isForceStop() {
        if (mInited) {
            // Native code is asked on every call; nothing is cached here.
            return nativeIsForceStop();
        } else {
            Logger.e(TAG, "[isForceStop] -> Uninitialized");
            return false;
        }
    }

    /**
     * 设置音频播放前需要延迟的时长，单位为毫秒
     *@param duration 延迟时长
     */
    public static void setDelayedDurationBeforePlayTTS(long duration) {
        // Not gated by mInited, so it can be set before init. onPlayTTSText reads it on every
        // call.
        mDelayedDurationBeforePlayTTS = duration;
    }

    /**
     * 设置音频播放后需要延迟的时长，单位为毫秒
     * @param duration 延迟时长
     */
    public static void setDelayedDurationAfterPlayTTS(long duration) {
        mDelayedDurationAfterPlayTTS = duration;
    }

    /**
     * 在播放TTS和Media时是否调起系统焦点
     * @param enable 是否调起系统焦点
     */
    public static void enableRequestAudioFocus(boolean enable) {
        if(mInited){
            TTSPlayer.enableRequestAudioFocus(enable);
        }else{
            Logger.e(TAG, "[enableRequestAudioFocus] -> Uninitialized");
        }
    }

    /**
     * 设置请求焦点类型<p>
     *     请参考：{@link android.media.AudioManager#requestAudioFocus(AudioManager.OnAudioFocusChangeListener,int,int)}中的durationHint参数
     * @param durationHint
     */
    public static void setDurationHint(int durationHint) {
        if(mInited){
            TTSPlayer.setDurationHint(durationHint);
        }else{
            Logger.e(TAG, "[setDurationHint] -> Uninitialized");
        }
    }

    /**
     * 强制释放音频焦点
     */
    public static void forceAbandonAudioFocus() {
        if(mInited){
            TTSPlayer.abandonAllAudioFocus();
        }else{
            Logger.e(TAG, "[forceAbandonAudioFocus] -> Uninitialized");
        }
    }

    /**
     * 向TTS文本追加内容
     * @param text TTS文本内容
     */
    public static void appendContentToTTSText(String text) {
        if(mInited){
            TTSPlayer.appendContentToTTSText(text);
        }else{
            Logger.e(TAG, "[appendContentToTTSText] -> Uninitialized");
        }
    }

    /**
     * Stored even before init, but events reach it only after init has registered
     * mInternalTTSStreamDataChangeListener. Once it is set, each onFinish blocks until
     * notifyTTSThread.
     */
    public static void setTTSPcmDataChangeListener(TTSStreamDataChangeListener listener){
        mTTSStreamDataChangeListener = listener;
    }

    public static void enableCallbackTTSStream(boolean enable){
        TTSPlayer.enableCallbackTTSStream(enable);
    }

    public static boolean isCallbackTTSStreamEnabled(){
        return TTSPlayer.isCallbackTTSStreamEnabled();
    }

    public static class TTSStreamHeaderInfo {
        public int sampleRate;

        public int bitsPerSample;

        public int numChannels;

        public TTSStreamHeaderInfo(int sampleRate, int bitsPerSample, int numChannels) {
            this.sampleRate = sampleRate;
            this.bitsPerSample = bitsPerSample;
            this.numChannels = numChannels;
        }
    }

    /**
     * A fixed format of 16000 Hz, 16 bits and 1 channel, which makes one second 16000 × 2 × 1 =
     * 32000 bytes. Each call returns a new object.
     */
    public static TTSStreamHeaderInfo getTTSStreamHeaderInfo() {
        return new TTSStreamHeaderInfo(16000,16,1);
    }

    /**
     * Clears the flag and wakes every waiter on mTTSObject. When nothing is blocked the call does
     * nothing, so repeated calls have no effect.
     */
    public static void notifyTTSThread() {
        Logger.d(TAG, "[notifyTTSThread] before");
        synchronized (TTSManager.mTTSObject) {
            if (mIsBlockTTSThread) {
                mIsBlockTTSThread = false;
                TTSManager.mTTSObject.notifyAll();
                Logger.d(TAG, "[notifyTTSThread] after");
            }
        }
    }

    public static void connectCar() {
        Logger.d(TAG,"[connectCar]");
        enableCallbackTTSStream(true);
    }

    /**
     * Turns stream callbacks off, then releases any thread waiting in onFinish.
     */
    public static void disconnectCar() {
        Logger.d(TAG,"[disconnectCar]");
        enableCallbackTTSStream(false);
        notifyTTSThread();
    }

}
