/*
 * Receives messages on its looper. For message code 5 it stores the carried media info on the
 * player, then wakes any thread waiting on this handler's monitor.
 */
package com.meldeza.welink.music.qq;

import android.os.Handler;
import android.os.Message;

import com.tencent.qplayauto.device.QPlayAutoArguments;

class MediaInfoHandler extends Handler {

    final QPlayer player;
    MediaInfoHandler(QPlayer player) {
        this.player = player;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 5){
            player.mediaInfos =  (QPlayAutoArguments.ResponseMediaInfos)msg.obj;
            synchronized (this) {
                notify();
            }
        }
    }
}
