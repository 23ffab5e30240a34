/*
 * Takes DecodePlayer callbacks, updates PlayerController's package fields, and posts Notify tasks
 * to the controller's handler. Those tasks run on the looper of the thread that built the
 * controller. onStop is where a waiting track switch finishes: it drops the stopped decoder and
 * starts a new one for the pending URL.
 */
package com.meldeza.welink.music.player.impl;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.player.api.DecoderListener;

class DecoderEventRelay implements DecoderListener {

    DecoderEventRelay(PlayerController controller) {
        this.controller = controller;
    }


    @Override
    public void onFormatInfo(String source, int status, int value, long durationMs){
        controller.status = status;
        // Converts milliseconds to whole seconds, for example 215500 becomes 215; onPlayUpdate
        // later stores totalMs unchanged.
        controller.duration = durationMs / 1000L;
        controller.uiHandler.post(new NotifyStartCodeTask(this));
    }

    @Override
    public void onPaused() {
        controller.logError("onPause");
        controller.playing = false;
        controller.uiHandler.post(new NotifyPauseTask(this));
    }


    @Override
    public void onStartPlay() {
        controller.logError("onStartPlay");
        controller.playing = true;
        controller.uiHandler.post(new NotifyStartPlayTask(this));
    }

    @Override
    public void onStop() {
        controller.logError("onStop");
        controller.playing = false;
        // Saves the global play record as it was at stop time, before the new decoder can change
        // it.
        stopSource = MusicConfigs.recordMusicPlay;
        controller.uiHandler.post(new NotifyStopTask(this));
        // Without a pending URL, resetDecoder(false) and startDecoder do nothing, so a plain stop
        // keeps the stopped decoder.
        controller.resetDecoder(false);
        controller.startDecoder();
    }

    @Override
    public void onTransport(byte[] data, boolean flag, String ... extras){
        if (controller.playerCallback != null) {
            controller.playerCallback.onPcmData(data, flag);
        }

        MusicHelper.OnPlayStateChangeListener listener = controller.playStateListener;
        if(listener != null) {
            listener.onPlaying(data,  flag);
        }
    }
    /**
     * 进度变化监听  get play progress
     * percent: 播放百分比, currentMs: 当前位置, totalMs: 总时长
     */
    @Override
    public void onPlayUpdate(int percent, long currentMs, long totalMs) {
        // Passes progress on at most once every 150 ms. When not playing, the timer still moves
        // forward but position and duration are left alone.
        if(System.currentTimeMillis() - controller.lastProgressTime > 150L) {
            controller.lastProgressTime = System.currentTimeMillis();
            if(controller.playing) {
                controller.position = currentMs;
                controller.duration = totalMs;
                controller.uiHandler.post(new NotifyProgressTask(this, totalMs, currentMs));
            }
        }

        // Writes a progress log line at most every 10 seconds.
        if(System.currentTimeMillis() - controller.lastLogTime > 1000L * 10L) {
            controller.lastLogTime = System.currentTimeMillis();
            String log = "onPlayUpdate : percent = " + percent + "; currentms = " + currentMs + "; totalms = " + totalMs;
            controller.logInfo(log);
        }

    }

    @Override
    public void onError(int code, String msg){
        controller.logError("onError:" + code + ",msg:" + msg);
        switch(code) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 107:
                // These codes drop the decoder and post a fatal notice. Every code, these
                // included, then clears playing and posts NotifyErrorTask.
                controller.resetDecoder(true);
                controller.uiHandler.post(new NotifyFatalErrorTask(this));
            default:
                break;
        }
        controller.playing = false;
        controller.uiHandler.post(new NotifyErrorTask(this));
    }
    @Override
    public void onComplete(){
        controller.logError("onComplete");
        controller.playing = false;
        // Posts the completion task 150 ms later instead of right away.
        controller.uiHandler.postDelayed(new NotifyCompleteTask(this), 150L);
    }

    final PlayerController controller;
    /** MusicConfigs.recordMusicPlay when the decoder last stopped (a track's end included). */
    int stopSource;
}
