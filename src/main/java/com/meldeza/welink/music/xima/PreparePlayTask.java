package com.meldeza.welink.music.xima;

import com.meldeza.welink.music.MusicConfigs;

/**
 * Starts the URL prepareAndPlay chose for track index, unless another source was played in the
 * meantime (MusicHelper.pauseOther finds nothing playing here to pause).
 */
class PreparePlayTask implements Runnable {
    final XMPlayer player;
    final int index;

    PreparePlayTask(XMPlayer player, int index) {
        this.player = player;
        this.index = index;
    }

    @Override
    public void run() {
        // the player is gone once XMPlayer.onDestroy has run
        if (player.player == null || MusicConfigs.recordMusicPlay != 3) {
            return;
        }
        MusicConfigs.writeLog("XMPlayer", "play " + index + ": " + player.currentUrl);
        if (player.stateListener != null) {
            player.stateListener.onPrepared(player.currentUrl);
        }
        player.player.play(player.currentUrl);
    }
}
