/*
 * Announces a start in a fixed order: STATUS_START to the information listener first, then
 * onStartPlay to the state listener, each skipped if unset.
 */
package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicHelper;

class NotifyStartPlayTask implements Runnable {
    final DecoderEventRelay relay;

    NotifyStartPlayTask(DecoderEventRelay relay) {
        this.relay = relay;
    }

    @Override
    public void run() {
        MusicHelper.OnInformationListener information = relay.controller.informationListener;
        if (information != null) {
            information.onNotify(MusicHelper.STATUS_START);
        }
        MusicHelper.OnStateListener listener = relay.controller.stateListener;
        if (listener != null) {
            listener.onStartPlay();
        }
    }
}
