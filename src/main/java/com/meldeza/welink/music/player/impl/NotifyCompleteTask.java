package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicHelper;

/**
 * End of a track: local playback moves on through STATUS_COMPLETE, Ximalaya through onFinish.
 */
class NotifyCompleteTask implements Runnable {
    final DecoderEventRelay relay;

    NotifyCompleteTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        PlayerController controller = relay.controller;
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
