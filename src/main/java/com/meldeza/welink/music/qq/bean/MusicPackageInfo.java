/*
 * Mutable holder for one QQ PCM packet: its bytes, index and lengths, the song id and a start,
 * data or end mark. Most fields can only be set here; only data, pcmReceivePackageLen and
 * audioNumMark can be read back.
 */
package com.meldeza.welink.music.qq.bean;

/**
 * One QQ PCM packet on its way to the car. audioNumMark: 1 start, 0 data, 2 end.
 */
public class MusicPackageInfo {
    /**
     * The setter stores the array reference itself, so later writes to that array show through
     * getData.
     */
    private byte[] data;
    private int packageIndex;
    private int pcmPackageLen;
    private int pcmReceiveTotalLen;
    private int totalLength;
    private int pcmReceivePackageLen;
    private String songID;
    private int audioNumMark;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public void setPcmPackageLen(int pcmPackageLen) {
        this.pcmPackageLen = pcmPackageLen;
    }

    public void setPcmReceiveTotalLen(int pcmReceiveTotalLen) {
        this.pcmReceiveTotalLen = pcmReceiveTotalLen;
    }

    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public int getPcmReceivePackageLen() {
        return pcmReceivePackageLen;
    }

    public void setPcmReceivePackageLen(int pcmReceivePackageLen) {
        this.pcmReceivePackageLen = pcmReceivePackageLen;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public int getAudioNumMark() {
        return audioNumMark;
    }

    public void setAudioNumMark(int audioNumMark) {
        this.audioNumMark = audioNumMark;
    }
}
