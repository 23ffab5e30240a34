/*
 * Takes a news speech stream, repacks its data into 8192-byte packets and queues them with start
 * and end markers. A pooled thread sends the queue to the car as audio mark 5. After each data
 * packet the thread sleeps for nine tenths of its play time, and it polls every 5 ms while the
 * queue is empty. Packets are queued only while the car is connected, and the thread runs from
 * startTransportThread until the stop flag is set or the car disconnects.
 */
package com.ellaza.meldeza.launcher.pcm.pcmTransport.impl;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.pcm.packagePlasticEngine.PackagePlasticEngine;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;

import java.util.List;
import java.util.Vector;

/**
 * News speech to the car as audioMark 5. The news pages ask for voice source 5 before they
 * speak, so packets go out as soon as they are queued, paced at the speed they play.
 */
public class NewsPcmTransportImpl extends BasePcmTransportImpl {
    private static final int NEWS_AUDIO_MARK = 5;
    private static final String SUPPLY_END = "supplyNewsEndPackage";

    private Context mContext;
    private PackagePlasticEngine newsPackagePlasticEngine;
    private Vector<PcmdataBean> newsVector = new Vector<>();
    /**
     * Starts true so the first startTransportThread submits the thread. While it runs, further
     * starts submit nothing.
     */
    private volatile boolean isStopPcmThread = true;

    public NewsPcmTransportImpl(Context context) {
        this.mContext = context;
    }

    @Override
    public void producePcm(byte[] pcm, int mark, int type, String... extras) {
        switch (mark) {
            case 0:
                dealCenterPackage(pcm);
                break;
            case 1:
                dealStartPackage();
                break;
            case 2:
                // The page stopped speaking: what is still queued is not wanted any more.
                if (extras != null && extras.length > 0 && SUPPLY_END.equals(extras[0])) {
                    removeQueuedData();
                }
                dealEndPackage();
                break;
            default:
                break;
        }
    }

    private void dealStartPackage() {
        if (newsPackagePlasticEngine == null) {
            // A start that follows another start with no end between keeps the existing engine and
            // any bytes it still holds.
            newsPackagePlasticEngine = new PackagePlasticEngine(8192);
        }
        sendMessageToCar(new byte[0], 1);
    }

    private void dealCenterPackage(byte[] pcm) {
        if (newsPackagePlasticEngine == null || pcm == null || pcm.length == 0) {
            return;
        }
        List<PackagePlasticEngine.PackageELF> packageELFList = newsPackagePlasticEngine.plastic(pcm);
        for (PackagePlasticEngine.PackageELF packageELF : packageELFList) {
            sendMessageToCar(packageELF.packageData, 0);
        }
    }

    /**
     * With no start since the last end, nothing is queued.
     */
    private void dealEndPackage() {
        if (newsPackagePlasticEngine == null) {
            return;
        }
        // Flushes the bytes too few for a full packet. For example, 20000 bytes fed give two
        // 8192-byte packets along the way and a 3616-byte tail here, followed by the end marker.
        PackagePlasticEngine.PackageELF tail = newsPackagePlasticEngine.getTailPackageELF();
        if (tail.packageData != null && tail.packageData.length > 0) {
            sendMessageToCar(tail.packageData, 0);
        }
        newsPackagePlasticEngine.destroy();
        newsPackagePlasticEngine = null;
        sendMessageToCar(new byte[0], 2);
    }

    private void removeQueuedData() {
        synchronized (newsVector) {
            // Only data packets are removed; start and end markers stay. Walking backwards keeps
            // unvisited indexes from shifting. Holding the Vector's lock keeps the sending thread
            // from taking a packet midway.
            for (int i = newsVector.size() - 1; i >= 0; i--) {
                if (newsVector.get(i).getPos() == 0) {
                    newsVector.remove(i);
                }
            }
        }
        if (newsPackagePlasticEngine != null) {
            // Discards the held tail, so the end that follows sends only the marker.
            newsPackagePlasticEngine.getTailPackageELF();
        }
    }

    private void sendMessageToCar(byte[] pcm, int pos) {
        if (Configs.isConnectCar) {
            newsVector.add(new PcmdataBean(pcm, pos));
        }
    }

    @Override
    public void startTransportThread() {
        if (isStopPcmThread) {
            isStopPcmThread = false;
            ThreadPoolUtil.getsInstance().execute(newsPcmThread);
        }
    }

    @Override
    public void cancelTransportThread() {
        isStopPcmThread = true;
        if (newsPackagePlasticEngine != null) {
            newsPackagePlasticEngine.destroy();
            newsPackagePlasticEngine = null;
        }
        newsVector.clear();
        ThreadPoolUtil.getsInstance().cancel(newsPcmThread);
    }

    @Override
    public void clearPcmData() {
        newsVector.clear();
        // Sent directly instead of queued, so the end marker reaches the car without waiting on
        // the thread.
        PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], rate, bit, channel, NEWS_AUDIO_MARK, 2);
    }

    private Thread newsPcmThread = new Thread() {
        @Override
        public void run() {
            while (Configs.isConnectCar && !isStopPcmThread) {
                PcmdataBean bean;
                synchronized (newsVector) {
                    bean = newsVector.isEmpty() ? null : newsVector.remove(0);
                }
                if (bean == null) {
                    if (!pause(5)) {
                        return;
                    }
                    continue;
                }
                // Markers carry no audio, so any non-data packet is sent with an empty array.
                byte[] pcm = bean.getPos() == 0 ? bean.getPcm() : new byte[0];
                PCMManager.getInstance(mContext).sendPackageToCar(pcm, rate, bit, channel, NEWS_AUDIO_MARK, bean.getPos());
                if (bean.getPos() == 0) {
                    // a little less than the packet's play time, so the car never runs dry
                    int bytesPerSecond = Math.max(1, rate * bit / 8 * channel);
                    if (!pause(pcm.length * 900L / bytesPerSecond)) {
                        return;
                    }
                }
            }
            LogManager.d("pcm", "news transport stopped");
        }
    };

    /**
     * Returns false when interrupted, which ends the thread without the stop log.
     */
    private boolean pause(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
