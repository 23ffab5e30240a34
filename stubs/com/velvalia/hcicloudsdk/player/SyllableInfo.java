// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.player.SyllableInfo (one syllable of a chunk).
package com.velvalia.hcicloudsdk.player;

public class SyllableInfo {
    public String text;
}
