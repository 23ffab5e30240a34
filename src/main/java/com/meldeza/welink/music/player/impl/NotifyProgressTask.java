/*
 * Carries one progress snapshot to the controller's progress listener, read when the task runs and
 * skipped if unset.
 */
package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicHelper;

/**
 * Passes (total, current) in milliseconds, the order the players' listeners read.
 */
class NotifyProgressTask implements Runnable {
    final DecoderEventRelay relay;
    final long total;
    final long current;

    NotifyProgressTask(DecoderEventRelay relay, long total, long current) {
        this.relay = relay;
        this.total = total;
        this.current = current;
    }

    @Override
    public void run() {
        MusicHelper.OnProgressListener listener = relay.controller.progressListener;
        if (listener != null) {
            // Both values are narrowed to int, which holds milliseconds up to about 24.8 days.
            listener.onProgress((int) total, (int) current);
        }
    }
}
