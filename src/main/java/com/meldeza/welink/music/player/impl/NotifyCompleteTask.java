package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;

/**
 * End of a track: local playback moves on through STATUS_COMPLETE, Ximalaya through onFinish.
 * A source that another one took over from between tracks (MusicHelper.pauseOther finds nothing
 * playing then) moves on only once it is the source played again, or it would start over the
 * other one; if its player has started a track of its own by then, the end is dropped.
 */
class NotifyCompleteTask implements Runnable {
    final DecoderEventRelay relay;

    NotifyCompleteTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        PlayerController controller = relay.controller;
        if (MusicConfigs.recordMusicPlay != relay.stopSource) {
            controller.uiHandler.postDelayed(this, 150L);
            return;
        }
        if (controller.isPlaying()) {
            return;
        }
        if (controller.informationListener != null) {
            controller.informationListener.onNotify(MusicHelper.STATUS_COMPLETE);
        }
        if (controller.stateListener != null) {
            controller.stateListener.onPlayComplete();
        }
        if (controller.playerCallback != null) {
            controller.playerCallback.onFinish();
        }
    }
}
