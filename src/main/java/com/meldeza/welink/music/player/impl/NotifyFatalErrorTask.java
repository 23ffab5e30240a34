package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicHelper;

/**
 * The decoder was dropped; the page's listener decides whether to skip to another song.
 */
class NotifyFatalErrorTask implements Runnable {
    final DecoderEventRelay relay;

    NotifyFatalErrorTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        MusicHelper.OnPlayStateChangeListener listener = relay.controller.playStateListener;
        if (listener != null) {
            listener.onError();
        }
    }
}
