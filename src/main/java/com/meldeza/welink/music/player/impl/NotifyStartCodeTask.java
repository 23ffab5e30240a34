/*
 * Runs on the controller's handler after onFormatInfo. It reads the listener at run time, so a
 * listener cleared by release is skipped.
 */
package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicHelper;

class NotifyStartCodeTask implements Runnable {
    final DecoderEventRelay relay;

    NotifyStartCodeTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        MusicHelper.OnPlayStateChangeListener listener = this.relay.controller.playStateListener;
        if(listener != null) {
            listener.onStartCode();
        }

    }
}
