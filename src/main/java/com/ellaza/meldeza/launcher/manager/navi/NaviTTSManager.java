/*
 * Passes navigation speech from TTSManager to a TTS engine and, when PCM is supported and a car is
 * connected, on to a PCM transport towards the car. Text arrives in onPlayTTSText and is spoken
 * with playAndBlock. The engine runs in PCM-only mode and returns audio through onPlayingData,
 * which feeds the transport with flag 0. Start and resume send an empty flag-1 packet. Pause and
 * end send an empty flag-2 packet, then block the callback thread on mTTSObject until notifyEngine
 * runs from outputPcmToCar or soundEnd, or until the car disconnects.
 */
package com.ellaza.meldeza.launcher.manager.navi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.iflytek.tts.TtsService.IWelinkTTSPlayer;
import com.iflytek.tts.TtsService.TTSPlayerImpl;
import com.iflytek.tts.TtsService.TTSUserListener;
import com.ellaza.mapdal.TTSManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateListener;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.impl.BasePcmTransportImpl;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.view.navi.utils.TaskManager;

public class NaviTTSManager implements TTSManager.TTSPlayerListener,AudioStateListener,TTSUserListener {

    private static final int REQ_RESPONSE = 0x01;
    private Context mContext;
    /**
     * Lock and flag for the hand-off between onPlayStatus and notifyEngine; the flag is read and
     * written only while this lock is held.
     */
    private Object mTTSObject = new Object();
    private boolean mTTSNotified;

    private IWelinkTTSPlayer ttsPlayer;

    private BasePcmTransportImpl naviPcmTransport;
    /**
     * Stream header values read once from TTSManager in the constructor and used for the transport
     * header.
     */
    private int rate,bit,channel;

    @SuppressLint("HandlerLeak")
    public NaviTTSManager(Context context) {
        this.mContext = context;
        Log.i("LLL","NaviTTSManager---->init-->");
        TTSManager.setListener(this);
        TTSManager.TTSStreamHeaderInfo info = TTSManager.getTTSStreamHeaderInfo();
        rate = info.sampleRate;
        bit = info.bitsPerSample;
        channel = info.numChannels;
        // Without PCM support no transport is created, so naviPcmTransport stays null and every
        // send below is skipped.
        if(GlobalConfig.isPcmSupport()){
            AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER.registerAudioStateListener(NaviTTSManager.this, AudioStateManager.TypeEnum.SOUND_NAVI);
            naviPcmTransport = PcmTransportFactory.cratePcmTransport(0, context);
            naviPcmTransport.setVoiceHeadInfo(rate,bit,channel,0);
        }
        ttsPlayer = new TTSPlayerImpl();
        ttsPlayer.init(4);
        ttsPlayer.setTTSUserListener(this);//回调用于处理回调的后续步骤
        ttsPlayer.setOnlyOutPcm(true);//必须，让tts处于等待的状态
    }

    public void speakText(String string){
        if(ttsPlayer != null){
            ttsPlayer.playAndBlock(string);
        }
    }

    @Override
    public void onPlayTTSText(String text) {
        LogManager.d("TTS_PCM", "NaviTTSManager onPlayTTSText : text = "+text);
        speakText(text);
    }

    @Override
    public void onPlaySound(String text) {

    }

    @Override
    public int onPlaySoundInBackground(String text) {
        return 0;
    }

    @Override
    public void onForceStop() {

    }

    public void outputPcmToCar(boolean isOutputPcm) {
        LogManager.ds("TTS_PCM", "NaviTTSManager outputPcmToCar : outToCar = "+isOutputPcm);
        if(isOutputPcm){
            // The start packet is sent before the engine is told to produce PCM, so it comes ahead
            // of any data.
            sendToCarStartPkg();
        }
        if (ttsPlayer != null) {
            ttsPlayer.needPcmData(isOutputPcm);
            // Runs whether output is turned on or off, so either call releases a thread waiting in
            // onPlayStatus.
            notifyEngine();
        }
    }

    public void notifyEngine() {
        LogManager.i("TTS_PCM", "NaviTTSManager notifyEngine --> ");
        // The notify runs as a TaskManager task, so the caller never takes mTTSObject itself.
        TaskManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                notifyTTSThread();
            }
        });;
    }

    private void waitTTSThread() {
        synchronized (mTTSObject) {
            try {
                // The wait lasts at most 500 ms at a time, so when Configs.isConnectCar turns
                // false the loop ends within about half a second even without a notify. An
                // interrupt ends the wait silently.
                while (!mTTSNotified && Configs.isConnectCar) {
                    mTTSObject.wait(500);
                }
            } catch (InterruptedException e) {
            }
        }
    }

    private void notifyTTSThread() {
        synchronized (mTTSObject) {
            // The flag records the notify, so a thread that starts waiting afterwards still goes on.
            mTTSNotified = true;
            mTTSObject.notifyAll();
        }
    }
    
    public void startNaviPcmThread(){
        if(naviPcmTransport != null && GlobalConfig.isPcmSupport()){
            naviPcmTransport.startTransportThread();
        }
    }
    
    public void cancelNaviPcmThread(){
        if(naviPcmTransport != null && GlobalConfig.isPcmSupport()){
            naviPcmTransport.cancelTransportThread();
        }
    }

    @Override
    public void soundStart(int audioType) {

    }

    @Override
    public void soundEnd(int audioType) {
        LogManager.d("TTS_PCM", "NaviTTSManager soundEnd : audioType = "+audioType);
        notifyEngine();
    }

    @Override
    public void soundPause(int audioType) {

    }

    @Override
    public void soundResume(int audioType) {

    }

    @Override
    public void onPlayingData(int size, byte[] data) {
        // size is ignored; the whole array is sent with flag 0.
        if(naviPcmTransport != null && Configs.isConnectCar && GlobalConfig.isPcmSupport()){
            //执行转换方法
            naviPcmTransport.producePcm(data, 0, 0);
        }
    }

    @Override
    public void onPlayStatus(PlayStatus playstatus) {
        LogManager.d("TTS_PCM", "NaviTTSManager onPlayStatus : playstatus = "+playstatus);
        switch (playstatus){
            // PAUSE falls through to END, so both send the end packet and block.
            case PAUSE:
            case END:
                AppUtils.writeTxtToFile("pcm","onFinish: ");
                //发送数据
                if(naviPcmTransport != null && Configs.isConnectCar && GlobalConfig.isPcmSupport()){
                    // The empty packet with flag 2 is sent first. Then this callback thread blocks
                    // until notifyEngine runs or the car disconnects. With no car or no PCM support
                    // it does not block.
                    synchronized (mTTSObject) {
                        // The reset happens before the packet is sent, so a notify that arrives
                        // from then on is kept by the flag.
                        mTTSNotified = false;
                    }
                    naviPcmTransport.producePcm(new byte[]{},2,0);
                    waitTTSThread();
                }
                break;
            case RESUME:
            // RESUME falls through to START, so both send the start packet.
            case START:
                AppUtils.writeTxtToFile("pcm","onStart: ");
                sendToCarStartPkg();
        }
    }

    private void sendToCarStartPkg() {
        if(naviPcmTransport != null && Configs.isConnectCar && GlobalConfig.isPcmSupport()){
            //执行发数据流程
            naviPcmTransport.producePcm(new byte[]{},1,0);
        }
    }

    @Override
    public void onPlayProgressChange(int frequency, int tag, int progress) {

    }

    public void enableSound(boolean isEnable){
        if (ttsPlayer != null) {
            ttsPlayer.enableSound(isEnable);
        }
    }

    public void clearPcmData() {
        // Unlike the other sends, this checks only that the transport exists.
        if(naviPcmTransport != null){
            naviPcmTransport.clearPcmData();
        }
    }
}
