package com.meldeza.welink.music.qq;

import android.media.AudioTrack;

/**
 * Half a second after the track starts, the song counts as playing: message 13 with the play
 * state lets the page show it and allows next/previous again.
 */
class PlaybackMarkerListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final QPlayer player;

    PlaybackMarkerListener(QPlayer player) {
        this.player = player;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        player.stopped = false;
        if (player.handler != null) {
            player.handler.obtainMessage(13, track.getPlayState(), 0).sendToTarget();
        }
    }

    @Override
    public void onPeriodicNotification(AudioTrack track) {
    }
}
