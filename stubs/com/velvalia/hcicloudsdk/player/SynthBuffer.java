// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.player.SynthBuffer (synthesized audio and its syllables, read by the player).
package com.velvalia.hcicloudsdk.player;

import com.velvalia.hcicloudsdk.common.tts.TtsSynthSyllable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SynthBuffer {

    public final String capkey;
    public final String config;
    public volatile boolean finished = false;

    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
    private final List<SynthChunk> mChunks = new ArrayList<>();
    private final List<SyllableInfo> mSyllables = new ArrayList<>();
    private int mPosition = 0;
    private int mTextPos = 0;

    public SynthBuffer(String capkey, String config) {
        this.capkey = capkey;
        this.config = config;
    }

    public synchronized void addAudioData(byte[] data) {
        mAudio.write(data, 0, data.length);
    }

    public synchronized void addSyllables(String capkey, ArrayList<TtsSynthSyllable> list) {
        int audioPos = 0;
        for (SynthChunk c : mChunks) {
            audioPos = c.audioStart + c.audioLength;
        }
        for (TtsSynthSyllable s : list) {
            SynthChunk chunk = new SynthChunk();
            chunk.start = mTextPos;
            chunk.length = s.getTextLength();
            chunk.text = s.getText();
            chunk.audioStart = audioPos;
            chunk.audioLength = s.getSampleLength();
            audioPos += chunk.audioLength;
            mTextPos += chunk.length;
            mChunks.add(chunk);
            SyllableInfo info = new SyllableInfo();
            info.text = s.getText();
            mSyllables.add(info);
        }
    }

    /** Copies audio from the read position; 0 when nothing new is synthesized yet. */
    public synchronized int readAudioData(byte[] data) throws InterruptedException {
        byte[] all = mAudio.toByteArray();
        int n = Math.max(0, Math.min(data.length, all.length - mPosition));
        System.arraycopy(all, mPosition, data, 0, n);
        mPosition += n;
        return n;
    }

    private int chunkIndex() {
        for (int i = 0; i < mChunks.size(); i++) {
            SynthChunk c = mChunks.get(i);
            if (mPosition >= c.audioStart && mPosition <= c.audioStart + c.audioLength) {
                return i;
            }
        }
        return -1;
    }

    public synchronized SynthChunk getCurrentChunk() {
        int i = chunkIndex();
        return i < 0 ? null : mChunks.get(i);
    }

    public synchronized SyllableInfo getCurrentSyllable() {
        int i = chunkIndex();
        return i < 0 ? null : mSyllables.get(i);
    }

    public synchronized int getPosition() {
        return mPosition;
    }

    public synchronized void setPosition(int position) {
        mPosition = position;
    }

    public synchronized void seekTo(int position) {
        mPosition = Math.max(0, Math.min(position, mAudio.size()));
    }

    public synchronized int getSynthesizedLength() {
        return mAudio.size();
    }

    /** Total audio once synthesis has finished; until then the part synthesized so far. */
    public synchronized int getTotalLength() {
        return mAudio.size();
    }
}
