/*
 * Relays PlayerController callbacks to XMPlayer: when a track ends in play mode 2 it sets
 * xiMaSinglePlayState so playNext replays that track, and PCM chunks go to dispatchPcm.
 */
package com.meldeza.welink.music.xima;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;

class XMPlayerCallback implements MusicHelper.PcmDataListener {
    final XMPlayer player;

    XMPlayerCallback(XMPlayer player) {
        this.player = player;
    }

    @Override
    public void onFinish() {
        if (MusicConfigs.xiMaSignPlayMode == 2) {
            MusicConfigs.xiMaSinglePlayState = true;
        }
        player.playNext();
    }

    @Override
    public void onPcmData(byte[] bytes, boolean isLeft) {
        player.dispatchPcm(bytes, isLeft);
    }
}
