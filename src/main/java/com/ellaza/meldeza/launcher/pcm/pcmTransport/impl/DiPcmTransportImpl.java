/*
 * Queues Di-channel PCM for the car and drains the queue on a pooled background thread. producePcm
 * routes by id: 1 starts a stream with a new PackagePlasticEngine, an empty queue and a start
 * marker; 0 reshapes raw data into packages through the engine; 2 flushes the engine's tail and
 * queues an end marker. Items are queued only while Configs.isConnectCar holds. The thread sends
 * each item through PCMManager.sendPackageToCar with audioMark 4, using the item's position as
 * audioNumMark and the header values stored by setVoiceHeadInfo.
 */
package com.ellaza.meldeza.launcher.pcm.pcmTransport.impl;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.pcm.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.pcm.packagePlasticEngine.PackagePlasticEngine;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;

import java.util.List;
import java.util.Vector;

public class DiPcmTransportImpl extends BasePcmTransportImpl {
    private PackagePlasticEngine diPackagePlasticEngine;
    /**
     * Shared between producer calls and diPcmThread; each item holds a payload and its position (1
     * start, 0 data, 2 end).
     */
    private Vector<PcmdataBean> diVector = new Vector<>();
    /**
     * Header values from setVoiceHeadInfo, read by the thread on every send.
     */
    private int rate;
    private int bit;
    private int channel;

    private Context mContext;


    public DiPcmTransportImpl(Context context){

        this.mContext = context;
    }
    @Override
    public void producePcm(byte[] pcm, int id, int canCuntunuKeepSend, String... backgroundName) {
        switch (id) {
            case 0:
                dealCenterPackage(pcm, id);
                break;
            case 1:
                dealStartPackage(pcm, id);
                break;
            case 2:
                // The end case ignores the incoming pcm and always passes an empty payload with
                // position 2.
                dealEndPackage(new byte[0], 2);
                break;
            default:
                break;
        }
    }


    /**
     * Reuses an engine left from an earlier stream. Clearing the queue drops the packets of any
     * unfinished stream, so the start marker becomes the first item.
     */
    private void dealStartPackage(byte[] pckData, int pos) {
        if (diPackagePlasticEngine == null) {
            diPackagePlasticEngine = new PackagePlasticEngine(8192);
        }
        if (diVector != null) {
            diVector.clear();
        }
        sendMessageToCar(pckData, pos);

    }

    private void dealCenterPackage(byte[] pckData, int pos) {
        // Data arriving before a start, or after an end has dropped the engine, is discarded here.
        if (diPackagePlasticEngine == null || pckData == null || pckData.length <= 0) {
            return;
        }
        List<PackagePlasticEngine.PackageELF> packageELFList = diPackagePlasticEngine.plastic(pckData);

        if (packageELFList != null && packageELFList.size() > 0) {
            for (PackagePlasticEngine.PackageELF packageELF : packageELFList) {
                sendMessageToCar(packageELF.packageData, pos);
            }
        }

    }

    /**
     * Without an engine (no start seen, or already ended) nothing is queued, not even the end
     * marker. Otherwise the tail goes out as a data item (position 0) before the end marker, so it
     * is sent within the stream.
     */
    private void dealEndPackage(byte[] pckData, int pos) {
        if (diPackagePlasticEngine != null) {
            PackagePlasticEngine.PackageELF packageELF = diPackagePlasticEngine.getTailPackageELF();
            if (packageELF != null && packageELF.packageData != null && packageELF.packageData.length > 0) {

                sendMessageToCar(packageELF.packageData, 0);
            }


            diPackagePlasticEngine.destroy();
            diPackagePlasticEngine = null;
            sendMessageToCar(pckData, pos);
        }

    }

    @Override
    public void setVoiceHeadInfo(int rate, int bit, int channel, int canCuntunuKeepSend) {
        this.rate = rate;
        this.bit = bit;
        this.channel = channel;
    }

    /**
     * When disconnected the packet is dropped rather than queued, matching the thread, which only
     * runs while connected.
     */
    private void sendMessageToCar(byte[] pckData, int pos) {

            if (Configs.isConnectCar) {
                diVector.add(new PcmdataBean(pckData, pos));
            }

    }

    @Override
    public void startTransportThread() {
        // Submits the thread only when no stream is open, that is before a start or after an end
        // or cancel.
        if (diPackagePlasticEngine == null) {
            ThreadPoolUtil.getsInstance().execute(diPcmThread);
        }
    }

    private Thread diPcmThread = new Thread() {
        @Override
        public void run() {
            while (Configs.isConnectCar) {
                while (diVector.size() != 0) {
                    PcmdataBean pcmdataBean = null;
                    // size() is checked outside the lock, so emptiness is checked again while
                    // holding diVector before the head is removed.
                    synchronized (diVector) {
                        if (!diVector.isEmpty()) {
                            pcmdataBean = diVector.remove(0);
                        }
                    }
                    if (pcmdataBean != null) {

                        if (pcmdataBean.getPos() == 1) {

                            // Start and end markers send an empty array; only the position
                            // argument distinguishes them.
                            PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], rate, bit, channel, 4, 1);

                        } else if (pcmdataBean.getPos() == 0) {

                            PCMManager.getInstance(mContext).sendPackageToCar(pcmdataBean.getPcm(), rate, bit, channel, 4, 0);
                            try {
                                // Paces data sends to one package per 40 ms plus the time the send
                                // takes.
                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (pcmdataBean.getPos() == 2) {
                            PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], rate, bit, channel, 4, 2);
                        }
                    }
                }

                // Polls every 1 ms while connected and idle; once the connection flag clears, the
                // loop ends and the thread finishes.
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void cancelTransportThread() {
        if (diPackagePlasticEngine != null) {
            diPackagePlasticEngine.destroy();
            diPackagePlasticEngine = null;
        }
        if (diVector != null) {
            diVector.clear();
        }
        ThreadPoolUtil.getsInstance().cancel(diPcmThread);
    }
}
