// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.player.SynthChunk (text span of a stretch of audio).
package com.velvalia.hcicloudsdk.player;

public class SynthChunk {
    public int start;
    public int length;
    public String text;
    /** Audio bytes from the buffer start where this chunk begins, and how many it covers. */
    int audioStart;
    int audioLength;
}
