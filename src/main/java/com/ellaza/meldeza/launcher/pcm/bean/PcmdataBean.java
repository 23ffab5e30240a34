package com.ellaza.meldeza.launcher.pcm.bean;

/**
 * One queued packet: pos 1 start, 0 data, 2 end; type tells which format it uses.
 */
public class PcmdataBean {
    private byte[] pcm;
    private int pos;
    private int type;

    public PcmdataBean(byte[] pcm, int pos) {
        this.pcm = pcm;
        this.pos = pos;
    }

    public PcmdataBean(byte[] pcm, int pos, int type) {
        this.pcm = pcm;
        this.pos = pos;
        this.type = type;
    }

    public byte[] getPcm() {
        return pcm;
    }

    public int getPos() {
        return pos;
    }

    public int getType() {
        return type;
    }
}
