package com.ellaza.meldeza.launcher.pcm.pcmTransport.impl;

import com.ellaza.meldeza.launcher.pcm.bean.PlayData;

import java.util.List;

/**
 * A PCM stream to the car. producePcm takes the stream in order: mark 1 start, 0 data, 2 end;
 * type tells the source. rate, bit and channel describe the PCM and go with every packet.
 */
public abstract class BasePcmTransportImpl {
    protected int rate = 16000;
    protected int bit = 16;
    protected int channel = 1;

    public abstract void producePcm(byte[] pcm, int mark, int type, String... extras);

    public void setVoiceHeadInfo(int rate, int bit, int channel, int playType) {
        this.rate = rate;
        this.bit = bit;
        this.channel = channel;
    }

    public void startTransportThread() {
    }

    public void cancelTransportThread() {
    }

    public void clearPcmData() {
    }

    public void addPlayData(PlayData playData) {
    }

    public void addPlayData(List<PlayData> playDataList) {
    }

    public void clearPlayData() {
    }
}
