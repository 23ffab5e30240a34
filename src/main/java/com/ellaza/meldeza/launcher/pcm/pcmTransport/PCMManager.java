/*
 * Sends audio to the connected car. PCM chunks first pass an AudioStateManager gate, then ByteUtil
 * wraps them with their rate, bit depth, channel count and marks, and they go out through
 * WLMuManager.sendVoiceData. Control messages built by JsonStringUtils go out through sendData,
 * and only while Configs.isConnectCar is set. A single lazily created instance keeps the Context
 * from the first getInstance call. startPcmThread and cancelpcmThread start or cancel the five
 * per-source transports. PcmTransportFactory caches those transports, so both methods reach the
 * same objects, and the transports call back into sendPackageToCar from their own threads.
 */
package com.ellaza.meldeza.launcher.pcm.pcmTransport;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.util.ByteUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.meldeza.android.welink.muapi.WLMuManager;

public class PCMManager {

    /*
        类型  音乐
    */
    public static final int MEDIA_TYPE_MUSIC = 1;
    /*
    类型  新闻
    */
    public static final int MEDIA_TYPE_NEWS = 2;
    /*
   状态 开始
    */
    public static final int MEDIA_STATE_START = 1;
    /*
    状态  停止
     */
    public static final int MEDIA_STATE_STOP = 2;


    /**
     * Marked volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile PCMManager mPCMManager = null;

    private Context context;

    private AudioStateManager audioStateManager;

    /**
     * True after a start state has been accepted and until the next non-start state;
     * notifyCarMediaState uses it to drop repeated starts.
     */
    private boolean isSendMediaPlay = false;
    private boolean isAitalkMute ;

    private PCMManager(Context context) {
        this.context = context;
        audioStateManager = AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER;
    }

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static PCMManager getInstance(Context context) {

        if (mPCMManager == null) {
            synchronized (PCMManager.class) {
                if (mPCMManager == null) {
                    mPCMManager = new PCMManager(context);
                }
            }
        }

        return mPCMManager;
    }

    public void setAitalkMute(boolean isAitalkMute) {
        this.isAitalkMute = isAitalkMute;
    }

    /**
     * Drops the chunk entirely when the state manager asks for an interruption for this audioMark.
     * Otherwise checkSendPcmData sees the mark pair before packaging, so that check runs for every
     * chunk that is actually sent.
     */
    public void sendPackageToCar(byte[] data, int rate, int bit, int channel, int audioMark, int audioNumMark) {
        if (audioStateManager.needInterruptPcmData(audioMark)) {
            return;
        }
        audioStateManager.checkSendPcmData(audioMark, audioNumMark);
        byte[] dataPcm = ByteUtil.getPackageDataByParam(data, rate, bit, channel, audioMark, audioNumMark);
        LogManager.d("pcm",audioMark+"---"+ dataPcm.length  + "-----audioMark::" + audioNumMark + " rate::  " + rate + "channel:" + channel + "bit: " + bit);
        WLMuManager.getInstance(context).sendVoiceData(dataPcm);
    }

    /**
     * Music always goes out as audioMark 1 with bit depth 16, whatever bit is passed. The caller's
     * audioMark becomes the audioNumMark position, which the transports use as 1 start, 0 data, 2
     * end.
     */
    public void sendMusicPackageToCar(byte[] data, int rate, int bit, int channel, int audioMark) {

        sendPackageToCar(data, rate, 16, channel, 1, audioMark);
    }


    public void notifyCarStopPlayPCM(int active) {
        if (GlobalConfig.isPcmSupport() && Configs.isConnectCar) {
            WLMuManager.getInstance(context).sendData(JsonStringUtils.toCarStopPlayPCM(active));
        }
    }

    public void notifyCarChangeMuteState(int muteState) {
        if (Configs.isConnectCar) {
            WLMuManager.getInstance(context).sendData(JsonStringUtils.toCarChangeMuteState(muteState));
        }
    }

    public void notifyCarOpenMedia() {
        if (Configs.isConnectCar) {
            WLMuManager.getInstance(context).sendData(JsonStringUtils.toCarOpenMedia());
        }
    }

    /**
     * Suppresses repeated starts. With the flag clear, a start sets it and is sent, and a second
     * start then returns early. A stop clears the flag and is sent, and a stop while the flag is
     * clear is still sent. News states update the flag the same way but are not sent.
     */
    public void notifyCarMediaState(int type, int status) {
        if (!Configs.isConnectCar) {
            return;
        }
        if (isSendMediaPlay) {
            if (status == MEDIA_STATE_START) {
                return;
            }
            isSendMediaPlay = false;
        } else {
            if (status == MEDIA_STATE_START) {
                isSendMediaPlay = true;
            }
        }
        if(type != MEDIA_TYPE_NEWS)
            WLMuManager.getInstance(context).sendData(JsonStringUtils.toMediaState(type, status));
    }

    /**
     * Each factory call returns the cached transport for that type, creating it on first use, so
     * this asks each of the five transports to start its own thread.
     */
    public void startPcmThread() {
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.TTS_PCM_TRANSPORT, context).startTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.NAVI_PCM_TRABSPORT, context).startTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.MUSIC_PCM_TRABSPORT, context).startTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.NEWS_PCM_TRANSPORT, context).startTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.DI_PCM_TRANSPORT, context).startTransportThread();

    }

    public void cancelpcmThread() {
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.NAVI_PCM_TRABSPORT, context).cancelTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.TTS_PCM_TRANSPORT, context).cancelTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.MUSIC_PCM_TRABSPORT, context).cancelTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.NEWS_PCM_TRANSPORT, context).cancelTransportThread();
        PcmTransportFactory.cratePcmTransport(PcmTransportFactory.DI_PCM_TRANSPORT, context).cancelTransportThread();

    }
}
