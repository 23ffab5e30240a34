/*
 * Buffers navigation speech audio and sends it to the car through PCMManager on a pooled worker
 * thread. producePcm routes each chunk by its mark. A start clears the queue and queues a start
 * marker. Middle chunks are re-cut by PackagePlasticEngine into packages. An end flushes the
 * engine's tail, queues an end marker and asks VoiceSourceRequestManager for the audio source.
 * Queued beans wait in mVector until a granted request sets isSendPcm, and then the worker sends
 * them in order with a pause after each.
 */
package com.ellaza.meldeza.launcher.pcm.pcmTransport.impl;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.audioMix.AudioStateManager;
import com.ellaza.meldeza.launcher.pcm.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.pcm.packagePlasticEngine.PackagePlasticEngine;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.OnSourceResponseListener;
import com.ellaza.meldeza.launcher.pcm.soundRescourceReq.VoiceSourceRequestManager;
import com.ellaza.meldeza.launcher.util.AppUtils;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;

import java.util.List;
import java.util.Vector;

public class NaviPcmTransportImpl extends BasePcmTransportImpl {

    private Context mContext;

    /**
     * Queue of beans shared by the producer methods and the worker thread. It is emptied by a
     * start, a refused or interrupted request, cancel and clearPcmData.
     */
    private volatile Vector<PcmdataBean> mVector = new Vector<>();
    /**
     * Gate for the worker: while false, queued beans are held. A granted source request sets it,
     * and a sent end marker or clearPcmData resets it.
     */
    private volatile boolean isSendPcm = false;
    /**
     * Set just before the worker may wait and cleared after. onResult only notifies when it is
     * true and beans are queued.
     */
    private boolean isWait = true;
    /**
     * Cuts incoming PCM into packages. It is non-null from start until end or cancel, and middle
     * chunks are dropped while it is null.
     */
    private PackagePlasticEngine naviPackagePlasticEngine;
    private boolean isRequestPcm;

    public NaviPcmTransportImpl(Context context) {
        mContext = context;
    }


    // 音频数据的产生
    @Override
    public void producePcm(byte[] buffer, int mark, int type, String... str) {
        // Mark 0 is middle data, 1 is start and 2 is end. The end ignores the given buffer and
        // always queues an empty payload, and any other mark is dropped.
        switch (mark) {
            case 0:
                dealCenterPackage(buffer, mark);
                break;
            case 1:
                dealStartPackage(buffer, mark);
                break;
            case 2:
                dealEndPackage(new byte[0], 2);
                break;

        }
    }

    // 开启音频封装线程
    @Override
    public void startTransportThread() {
        // The null check stops a second call from submitting the worker again while an engine
        // exists.
        if (naviPackagePlasticEngine == null) {
            naviPackagePlasticEngine = new PackagePlasticEngine(8192);
            AppUtils.writeTxtToFile("pcm", "startTransportThread: ");
            ThreadPoolUtil.getsInstance().execute(navittsPcmThread);
        }
    }

    // 停止音频封装线程
    @Override
    public void cancelTransportThread() {
        if (naviPackagePlasticEngine != null) {
            naviPackagePlasticEngine.destroy();
            naviPackagePlasticEngine = null;
        }
        // Wakes a worker blocked in waitSend before the queue is emptied and the pooled task is
        // cancelled.
        notifySend();
        mVector.clear();
        ThreadPoolUtil.getsInstance().cancel(navittsPcmThread);
    }

    // 处理开始位置音频包
    private void dealStartPackage(byte[] buffer, int mark) {

        AppUtils.writeTxtToFile("pcm", "dealNaviStartPackage");
        if (naviPackagePlasticEngine == null) {
            naviPackagePlasticEngine = new PackagePlasticEngine(8192);
        }
        // Leftover beans from an earlier utterance are dropped so that the new start marker heads
        // the queue.
        mVector.clear();
        sendMessageToCar(buffer, mark);
    }

    // 处理中间位置音频包
    private void dealCenterPackage(byte[] buffer, int mark) {

        // Chunks that arrive before a start or after an end, when the engine is null, are dropped,
        // and so are empty ones.
        if (naviPackagePlasticEngine != null && buffer != null && buffer.length > 0) {
            List<PackagePlasticEngine.PackageELF> packageELFList = naviPackagePlasticEngine.plastic(buffer);
            if (packageELFList != null && packageELFList.size() > 0) {
                for (PackagePlasticEngine.PackageELF packageELF : packageELFList) {
                    // Each package keeps mark 0, so the worker sends it as a data package.
                    sendMessageToCar(packageELF.packageData, mark);
                }
            }
        }
    }

    // 处理结束位置音频包
    private void dealEndPackage(byte[] buffer, int mark) {

        LogManager.d("pcm","dealNaviEndPackage: ");

            // A repeated end finds the engine null, so it queues nothing and makes no new source
            // request.
            if (naviPackagePlasticEngine != null) {
                PackagePlasticEngine.PackageELF packageELF = naviPackagePlasticEngine.getTailPackageELF();
                if (packageELF != null && packageELF.packageData != null && packageELF.packageData.length > 0) {
                    // The tail holds bytes the engine has not yet packed into a full package. It
                    // is queued as data, ahead of the end marker.
                    sendMessageToCar(packageELF.packageData, 0);
                }
                naviPackagePlasticEngine.destroy();
                naviPackagePlasticEngine = null;

                // The source request is made only after the end marker is queued. Until it is
                // granted, the worker holds every queued bean.
                sendMessageToCar(buffer, mark);
                changePcm();
            }

    }

    // 封装数据体
    private void sendMessageToCar(byte[] b, int pos) {
        // Nothing is queued while no car is connected, so those beans are lost.
        if (Configs.isConnectCar) {
            PcmdataBean bean = new PcmdataBean(b, pos);
            mVector.add(bean);
        }
    }


    /**
     * Worker loop: while a car is connected it polls the queue every millisecond. For each bean it
     * waits on the gate, takes the head under the queue lock, and maps the bean's pos to a
     * PCMManager call using the inherited rate, bit and channel.
     */
    private Thread navittsPcmThread = new Thread() {
        @Override
        public void run() {

            while (Configs.isConnectCar) {
                while (mVector.size() != 0) {
                    if (!mVector.isEmpty()) {
                        if (!isSendPcm) {
                            isWait = true;
                            LogManager.d("pcm", "pcmThread---->> wait ");
                            // waitSend also returns on the notify from cancelTransportThread, not
                            // only after a grant.
                            waitSend();
                        }
                        isWait = false;
                        PcmdataBean pcmdataBean = null;
                        // Locking the Vector makes the empty check and the removal one step
                        // against clear calls from other threads.
                        synchronized (mVector) {
                            if (!mVector.isEmpty()) {
                                pcmdataBean = mVector.remove(0);
                            }
                        }
                        if (pcmdataBean != null) {
                            if (pcmdataBean.getPos() == 1) {
                                // A start marker is sent as an empty payload with code 1, so the
                                // start buffer stored in the bean is not sent.
                                PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], rate, bit, channel, 0, 1);
                            } else if (pcmdataBean.getPos() == 0) {
                                LogManager.d("tts","sendPcmToCar,TTS_DATA,type:"+pcmdataBean.getType());
                                PCMManager.getInstance(mContext).sendPackageToCar(pcmdataBean.getPcm(), rate, bit, channel, 0, 0);
                            } else if (pcmdataBean.getPos() == 2) {
                                LogManager.d("tts","sendPcmToCar,TTS_END,type:"+pcmdataBean.getType());
                                PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], rate, bit, channel, 0, 2);
                                // Closing the gate makes the next utterance wait for its own
                                // source grant.
                                isSendPcm = false;
                            }
                            try {
                                // The 200 ms pause after each bean paces sending. For example, ten
                                // packages take at least two seconds.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Registers a navigation listener, type 0, with VoiceSourceRequestManager. The result decides
     * whether the queued utterance is sent or dropped.
     */
    private void changePcm() {
        LogManager.d("pcm", "changePcm:: " );
        isRequestPcm = true;
        VoiceSourceRequestManager.getInstance(mContext).setOnSourceResponseListener(0, new OnSourceResponseListener() {
            @Override
            public void onResult(int type, boolean success) {
                // 音频资源申请结果 success true 申请成功 false 申请失败
                LogManager.d("pcm", "onResult  :: " + success);
                // A refused source drops the queued utterance and reports the navigation sound as
                // ended with 0.
                if (!success) {
                    mVector.clear();
                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
                            .getAudioStateListener(AudioStateManager.TypeEnum.SOUND_NAVI)
                            .soundEnd(0);
                } else {
                    // The gate is opened before the notify, so the worker's recheck in waitSend
                    // sees true.
                    isSendPcm = true;
                    if (navittsPcmThread != null && isWait && mVector != null && mVector.size() > 0) {
                        notifySend();
                    }
                }
            }

            @Override
            public void onInterrupt(int type, boolean ongoing) {

                // Only an ongoing interruption drops the queue and ends the navigation sound. When
                // ongoing is false, the queue and gate stay as they are.
                if (ongoing) {
                    mVector.clear();
                    AudioStateManager.InstanceHolder.AUDIO_STATE_MANAGER
                            .getAudioStateListener(AudioStateManager.TypeEnum.SOUND_NAVI)
                            .soundEnd(0);
                }
            }
        });
    }

    private void waitSend() {
        synchronized (this) {
            try {
                AppUtils.writeTxtToFile("pcm", "waitSend: ");
                // The recheck under the lock avoids waiting when the grant arrived between the
                // worker's own check and here. An interrupt is swallowed and the worker goes on.
                if (!isSendPcm) {
                    this.wait();
                }
            } catch (InterruptedException e) {
            }

        }
    }

    private void notifySend() {
        synchronized (this) {
            // The worker is the only thread in this file that waits on this object.
            this.notifyAll();
        }
    }

    // 停止发送音频数据
    @Override
    public void clearPcmData() {
        mVector.clear();
        // The end code 2 is sent only when an utterance was being sent, so the car sees that
        // stream closed; the gate is then reset.
        if (isSendPcm) {
            PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], rate, bit, channel, 0, 2);
            isSendPcm = false;
        }
    }
}
