// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.player.TTSPlayerListener (player callbacks).
package com.velvalia.hcicloudsdk.player;

public interface TTSPlayerListener {
    void onPlayerEventStateChange(PlayerEvent event);

    void onPlayerEventProgressChange(PlayerEvent event, int position, int synthesized, int total);

    void onPlayerEventProgressChange(PlayerEvent event, int textStart, int textEnd, String text, String syllable);

    void onPlayerEventSeek(PlayerEvent event, int offset);

    void onPlayerEventPlayerError(PlayerEvent event, int error);

    void onPlayerPlaying(byte[] data);
}
