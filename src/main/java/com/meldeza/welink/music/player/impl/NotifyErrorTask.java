/*
 * Tells the controller's state listener that playback failed; the listener is read when the task
 * runs, and nothing happens if none is set.
 */
package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicHelper;

class NotifyErrorTask implements Runnable {
    final DecoderEventRelay relay;

    NotifyErrorTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        MusicHelper.OnStateListener listener = relay.controller.stateListener;
        if (listener != null) {
            listener.onPlayError();
        }
    }
}
