// Stand-in for the hcicloud TTS SDK: com.velvalia.hcicloudsdk.player.PlayerEvent (player event kinds).
package com.velvalia.hcicloudsdk.player;

public enum PlayerEvent {
    BEGIN, END, PAUSE, RESUME, PROGRESS, BUFFERING, SEEK, SEEKING, ENGINE_ERROR
}
