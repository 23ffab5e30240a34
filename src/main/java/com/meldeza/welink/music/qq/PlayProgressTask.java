package com.meldeza.welink.music.qq;

import android.media.AudioTrack;

/**
 * Reports progress and the current lyric line while the QQ track plays, every half second.
 */
class PlayProgressTask implements Runnable {
    final QPlayer player;

    PlayProgressTask(QPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.handler == null) {
            return;
        }
        player.notifyProgress();
        player.updateLyric();
        AudioTrack track = player.audioTrack;
        if (track != null && track.getState() != AudioTrack.STATE_UNINITIALIZED
                && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            player.handler.postDelayed(this, 500L);
        }
    }
}
