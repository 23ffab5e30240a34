/*
 * Queues TTS speech audio and streams it to the car through PCMManager from a pooled worker
 * thread, without waiting for an audio source grant. producePcm routes chunks by mark into start,
 * middle and end handlers. These handlers re-cut data with PackagePlasticEngine and add
 * PcmdataBean entries to mVector. A parallel resolveQueue of PlayData holds the items being
 * played. Its head gives currentType for each send, its voiceData may be appended at an end, and
 * it is popped when an end marker goes out. Two audio formats are kept, and each bean's type
 * chooses between them.
 */
package com.ellaza.meldeza.launcher.pcm.pcmTransport.impl;

import android.content.Context;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.pcm.bean.PcmdataBean;
import com.ellaza.meldeza.launcher.pcm.bean.PlayData;
import com.ellaza.meldeza.launcher.pcm.packagePlasticEngine.PackagePlasticEngine;
import com.ellaza.meldeza.launcher.pcm.pcmTransport.PCMManager;
import com.ellaza.meldeza.launcher.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * @description: TTS数据传输线程
 */
public class TTSPcmTransportImpl extends BasePcmTransportImpl {

    private Context mContext;

    /**
     * Bean queue shared by the producer methods and the worker. clearPcmData empties it.
     */
    private Vector<PcmdataBean> mVector = new Vector<>();
    private volatile boolean isSendPcm = false;


    private PackagePlasticEngine packagePlasticEngine;
    /**
     * Format for beans of type 1, set by setVoiceHeadInfo when playType is 2.
     */
    private int mSampleRate;
    private int mBitsPerSample;
    private int mNumChannels;
    /**
     * Type of the head PlayData. It goes with every send and with the end marker from
     * clearPcmData.
     */
    private int currentType;

    /**
     * Items to play, head first. Each end marker the worker takes removes one item.
     */
    private List<PlayData> resolveQueue = new Vector<>();

    public TTSPcmTransportImpl(Context context) {
        mContext = context;
    }


    // 产生音频数据的地方，按开始、中间数据、结束分别处理
    @Override
    public void producePcm(byte[] buffer, int mark, int type,String... str) {
        // Mark 0 is middle data, 1 is start and 2 is end. The end always gets an empty buffer and
        // mark 2, and other marks are dropped.
        switch (mark){
            case 0:
                dealCenterPackage(buffer,mark,type);
                break;
            case 1:
                dealStartPackage(buffer,mark,type);
                break;
            case 2:
                dealEndPackage(new byte[0], 2,type);
                break;

        }

    }
    // 开始数据打包
    private void dealStartPackage(byte[] buffer, int mark, int type) {
        LogManager.d("pcm", " dealStartPackage :  =  mark " + mark);
        if (packagePlasticEngine == null) {
            packagePlasticEngine = new PackagePlasticEngine(8192);
        }
        // The start marker keeps the caller's type, which later picks the send format.
        sendMessageToCar(buffer,mark,type);
    }
    // 中间数据打包
    private void dealCenterPackage(byte[] buffer, int mark, int type) {

        // Middle chunks are dropped before the first start, and so are empty chunks.
        if (packagePlasticEngine != null && buffer != null && buffer.length > 0) {
            List<PackagePlasticEngine.PackageELF> packageELFList = packagePlasticEngine.plastic(buffer);
            if (packageELFList != null && packageELFList.size() > 0) {
                for (PackagePlasticEngine.PackageELF packageELF : packageELFList) {
                    sendMessageToCar(packageELF.packageData,mark,type);
                }
            }
        }
    }

    private void dealEndPackage(byte[] buffer, int mark, int type) {
        // When no car is connected, nothing is flushed or queued.
        if (Configs.isConnectCar) {
            LogManager.d("pcm", " dealEndPackage :  =  mark " + mark);

            PackagePlasticEngine.PackageELF packageELF;
            if (null != packagePlasticEngine) {
                packageELF = packagePlasticEngine.getTailPackageELF();
                if (packageELF != null && packageELF.packageData != null) {
                    // The tail goes in as data with type 0, so it is sent in the rate, bit and
                    // channel format.
                    sendMessageToCar(packageELF.packageData, 0, 0);
                }
            }

            if (null != resolveQueue && resolveQueue.size() > 0) {
                // Only the head item's voiceData is appended. When it has chunks, they are framed
                // as a new start, packages and end, all of type 1, and the caller's end marker is
                // not queued.
                ArrayList<byte[]> voiceData = resolveQueue.get(0).voiceData;
                if (null != voiceData && voiceData.size() > 0) {
                    // An end with no start before it finds no engine yet.
                    if (packagePlasticEngine == null) {
                        packagePlasticEngine = new PackagePlasticEngine(8192);
                    }
                    for (int i = 0; i < voiceData.size(); i++) {

                        // A type 1 start marker is queued only before the first chunk.
                        if (i == 0)
                            sendMessageToCar(new byte[0], 1, 1);

                        List<PackagePlasticEngine.PackageELF> packListElf = packagePlasticEngine.plastic(voiceData.get(i));
                        if (packListElf != null && packListElf.size() > 0) {
                            for (PackagePlasticEngine.PackageELF elf : packListElf) {
                                sendMessageToCar(elf.packageData, 0, 1);
                            }
                        }


                        // After the last chunk, the engine tail and then one end marker are
                        // queued. With three chunks, the order is start, packages of chunks 0 to
                        // 2, tail, end.
                        if (i == voiceData.size() - 1) {  //尾包
                            PackagePlasticEngine.PackageELF element = packagePlasticEngine.getTailPackageELF();
                            byte[] remainBytes = element.packageData;
                            if (remainBytes != null)
                                sendMessageToCar(remainBytes, 0, 1);
                            sendMessageToCar(new byte[0], 2, 1);
                        }
                    }
                } else {
                    // With no voiceData, the plain end marker is queued. If resolveQueue is empty,
                    // the plain end marker is queued as well.
                    sendMessageToCar(buffer,mark,type);
                }
            } else {
                sendMessageToCar(buffer,mark,type);
            }
        }


    }


    private void sendMessageToCar(byte[] b, int pos, int type) {
        if (Configs.isConnectCar) {
            PcmdataBean bean = new PcmdataBean(b, pos, type);
            mVector.add(bean);
        }
    }

    @Override
    public void setVoiceHeadInfo(int mSampleRate, int mBitsPerSample, int mNumChannels, int playType) {
        // playType 2 sets the type 1 format, and any other value sets the default format.
        if(playType==2){
            this.mSampleRate = mSampleRate;
            this.mBitsPerSample = mBitsPerSample;
            this.mNumChannels = mNumChannels;
        }else {
            this.rate = mSampleRate;
            this.bit = mBitsPerSample;
            this.channel = mNumChannels;
        }

    }

    @Override
    public void addPlayData(PlayData palyData) {
        resolveQueue.add(palyData);
    }

    @Override
    public void addPlayData(List<PlayData> playDataList) {
        resolveQueue.addAll(playDataList);
    }

    @Override
    public void clearPlayData() {
        resolveQueue.clear();
    }

    @Override
    public void clearPcmData() {
        // The end code 2 is sent even when nothing was being sent, tagged with the last
        // currentType.
        mVector.clear();
        PCMManager.getInstance(mContext).sendPackageToCar(new byte[0], rate, bit, channel, currentType, 2);
    }

    /**
     * Default format, used for every bean whose type is not 1.
     */
    private int rate;
    private int bit;
    private int channel;

    /**
     * Worker loop: while a car is connected it polls the queue every millisecond. It sends each
     * head bean in order, with the bean's own pos as the code and no gate.
     */
    private Thread ttsPcmThread = new Thread() {
        @Override
        public void run() {
            while (Configs.isConnectCar) {
                while (mVector.size() != 0) {
                    PcmdataBean pcmdataBean = null;
                    synchronized (mVector) {
                        if (!mVector.isEmpty()) {
                            pcmdataBean = mVector.remove(0);
                        }
                    }
                    if (pcmdataBean != null) {
                        // An end marker pops the head item without updating currentType first, so
                        // the end carries the finished item's type. For items of type 3 then 5,
                        // the first end goes out as 3, and the next non-end bean sets 5.
                        if (pcmdataBean.getPos() == 2 && resolveQueue.size() > 0) {
                            resolveQueue.remove(0);
                            if (isSendPcm) {
                                isSendPcm = false;
                            }
                        } else {
                            // Any other bean, or an end with no items queued, takes its type from
                            // the head item. With no items queued, currentType keeps its last
                            // value.
                            if (resolveQueue.size() > 0) {
                                currentType = resolveQueue.get(0).type;
                            }
                            if (!isSendPcm)
                                isSendPcm = true;
                        }
                        // Type 1 beans use the playType 2 format, and all other beans use rate,
                        // bit and channel.
                        if (pcmdataBean.getType() == 1) {
                            PCMManager.getInstance(mContext).sendPackageToCar(pcmdataBean.getPcm(), mSampleRate, mBitsPerSample, mNumChannels, currentType, pcmdataBean.getPos());
                        } else {
                            PCMManager.getInstance(mContext).sendPackageToCar(pcmdataBean.getPcm(), rate, bit, channel, currentType, pcmdataBean.getPos());
                        }

                        try {
                            // The 250 ms pause after each bean paces sending.
                            Thread.sleep(250);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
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

    @Override
    public void startTransportThread() {
        // Each call hands the same thread object to the pool. Its loop ends once no car is
        // connected.
        ThreadPoolUtil.getsInstance().execute(ttsPcmThread);
    }

    @Override
    public void cancelTransportThread() {
        ThreadPoolUtil.getsInstance().cancel(ttsPcmThread);
    }

}
