// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.player.IPlayoutAudioSource (audio pulled by AudioPlayer).
package com.velvalia.hcicloudsdk.player;

public interface IPlayoutAudioSource {
    int channels();

    int sampleBits();

    int sampleRate();

    int read(byte[] data);
}
