/*
 * Delivers music PCM to the car in one of two ways, chosen by the source value passed as
 * canCuntunuKeepSend. Local and XM sources are reshaped by a PackagePlasticEngine into packages
 * and queued, and XmlyPcmThread drains the queue through PCMManager.sendMusicPackageToCar. QQ
 * sources skip the queue and are sent at once. cancelTransportThread stops the thread through
 * isStopPcmThread and drops the engine and queue, and the next start id restarts the thread.
 */
package com.ellaza.meldeza.launcher.pcm.pcmTransport.impl;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.pcm.packagePlasticEngine.PackagePlasticEngine;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PcmTransportFactory;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;

import java.util.List;
import java.util.Vector;

public class MusicPcmTransportImpl extends BasePcmTransportImpl {
    private PackagePlasticEngine musicPackagePlasticEngine;
    private Vector<PcmdataBean> mVector = new Vector<>();
    private Context mContext;
    /**
     * Set by cancelTransportThread and cleared by startTransportThread; the drain loops test it,
     * so a cancelled thread stops between packages.
     */
    private boolean isStopPcmThread = false;
    /**
     * True between an accepted start and its end, so an end with no open stream is ignored.
     */
    private boolean isSendFrist;

    public MusicPcmTransportImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void producePcm(byte[] pcm, int id, int canCuntunuKeepSend, String... backgroundName) {


        if (canCuntunuKeepSend == PcmTransportFactory.LOCAL_MUSIC_TYPE || canCuntunuKeepSend == PcmTransportFactory.XM_MUXIC_TYPE) {
            if (id == 1) {
                // a stream starts: the thread a source switch cancelled runs again
                if (isStopPcmThread) {
                    startTransportThread();
                }
                // A new engine is built for every start, replacing any engine left by a stream
                // that never ended.
                musicPackagePlasticEngine = new PackagePlasticEngine(16384);
                mVector.add(new PcmdataBean(pcm, id));
                isSendFrist = true;

            } else if (id == 0 && musicPackagePlasticEngine != null) {

                List<PackagePlasticEngine.PackageELF> packageELFList = musicPackagePlasticEngine.plastic(pcm);
                if (packageELFList != null && packageELFList.size() > 0) {
                    for (PackagePlasticEngine.PackageELF packageELF : packageELFList) {

                        mVector.add(new PcmdataBean(packageELF.packageData, id));
                    }
                }


            } else if (id == 2 && isSendFrist) {
                // The engine's remaining tail is queued as a data item (position 0) ahead of the
                // end marker.
                if (musicPackagePlasticEngine != null) {
                    byte[] endPackage = getEndPackage();
                    if (endPackage != null) {
                        mVector.add(new PcmdataBean(endPackage, 0));
                    }
                }
                mVector.add(new PcmdataBean(pcm, id));
                isSendFrist = false;
            }
        } else if (canCuntunuKeepSend == PcmTransportFactory.QQ_MUSIC_TYPE) {
            // The bit argument has no effect, because sendMusicPackageToCar forces a bit depth of
            // 16.
            PCMManager.getInstance(mContext).sendMusicPackageToCar(pcm, rate, bit, channel, id);
        }
    }

    private byte[] getEndPackage() {
        PackagePlasticEngine.PackageELF packageELF = musicPackagePlasticEngine.getTailPackageELF();
        if (packageELF != null && packageELF.packageData != null && packageELF.packageData.length > 0) {
            return packageELF.packageData;
        }
        return null;
    }


    /**
     * Reports music type 1 with start state 1; PCMManager sends it only if no start is already
     * outstanding.
     */
    private void sendStartState() {
        PCMManager.getInstance(mContext).notifyCarMediaState(1, 1);
    }

    private void sendStopState() {
        PCMManager.getInstance(mContext).notifyCarMediaState(1, 2);
    }


    @Override
    public void startTransportThread() {
        LogManager.d("musicmpl", "startthread");
        // The flag is cleared before submitting; otherwise the new run would exit at once.
        isStopPcmThread = false;
        ThreadPoolUtil.getsInstance().execute(XmlyPcmThread);
    }


    private Thread XmlyPcmThread = new Thread() {
        @Override
        public void run() {
            // The thread ends when the car disconnects or when a cancel sets the flag.
            while (Configs.isConnectCar && !isStopPcmThread) {
                while (!mVector.isEmpty() && !isStopPcmThread) {
                    PcmdataBean pcm = mVector.remove(0);
                    // Waits 50 ms before sending a start marker.
                    if (pcm != null && pcm.getPos() == 1) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    PCMManager.getInstance(mContext).sendMusicPackageToCar(pcm.getPcm(), rate, 16, channel, pcm.getPos());

                }

            }
        }
    };

    @Override
    public void cancelTransportThread() {
        // Setting the flag first lets a running drain loop exit at its next check before the queue
        // is cleared.
        isStopPcmThread = true;
        if (musicPackagePlasticEngine != null) {
            musicPackagePlasticEngine.destroy();
            musicPackagePlasticEngine = null;
        }
        if (mVector != null) {
            mVector.clear();
        }
        ThreadPoolUtil.getsInstance().cancel(XmlyPcmThread);
    }
}
