/*
 * Reports a stop to the controller's state listener, looked up when the task runs; nothing happens
 * if none is set.
 */
package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicHelper;

class NotifyStopTask implements Runnable {
    final DecoderEventRelay relay;

    NotifyStopTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        MusicHelper.OnStateListener listener = relay.controller.stateListener;
        if (listener != null) {
            listener.onStop();
        }
    }
}
