/*
 * Wraps a DecodePlayer that runs on its own thread and is never reused between tracks. play stores
 * the URL as pending, then starts a decoder at once or stops the current one so that
 * DecoderEventRelay.onStop builds the next. The relay writes playing, position, duration and
 * status from decoder callbacks, and the getters read them back. The controller must be built on a
 * thread with a Looper, because MainHandler binds to it.
 */
package com.meldeza.welink.music.player.impl;

import android.os.Handler;
import android.os.Message;

import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.MusicHelper;
import com.meldeza.welink.music.local.bean.MP3StreamHeaderInfo;
import com.meldeza.welink.music.decoder.DecodePlayer;
import com.meldeza.welink.music.player.api.DecoderListener;
import com.meldeza.welink.music.player.api.PlayerApi;

public class PlayerController implements PlayerApi {
    private DecodePlayer player;
    MainHandler uiHandler;
    /**
     * Milliseconds, taken from throttled progress updates while playing; reset to 0 by play and
     * release.
     */
    long position;
    long duration;
    boolean playing;
    /**
     * -1 until onFormatInfo reports a value, and again after release.
     */
    int status;
    long lastProgressTime;
    long lastLogTime;
    private Thread decoderThread;
    /**
     * Set by play and cleared by startDecoder. Non-null means a track switch is waiting for the
     * old decoder to stop.
     */
    private String pendingUrl;
    DecoderListener decoderListener;
    MusicHelper.OnInformationListener informationListener;
    MusicHelper.OnStateListener stateListener;
    MusicHelper.OnProgressListener progressListener;
    MusicHelper.PcmDataListener playerCallback;
    MusicHelper.OnPlayStateChangeListener playStateListener;

    public PlayerController() {
        this.playing = false;
        this.status = -1;
        this.lastProgressTime = 0L;
        this.lastLogTime = 0L;
        this.pendingUrl = null;
        this.decoderListener = new DecoderEventRelay(this);
        this.informationListener = null;
        this.stateListener = null;
        this.progressListener = null;
        this.playerCallback = null;
        this.playStateListener = null;
        this.uiHandler = new MainHandler();
    }

    /**
     * When the decoder's state code is 4 it is replaced at once. Otherwise stop is requested, and
     * the switch finishes in the relay's onStop.
     */
    private void checkState() {
        this.logInfo("checkState:" + this.player.getState().getCode());
        if(this.player.getState().getCode() == 4) {
            this.resetDecoder(false);
            this.startDecoder();
        } else {
            this.logInfo("call stop");
            this.player.stop();
        }

    }

    /**
     * Each call makes a new DecodePlayer and thread for the pending URL and then clears it, so a
     * second call without a new play does nothing.
     */
    final void startDecoder() {
        if(this.pendingUrl != null) {
            this.logInfo("startDecoder");
            this.player = new DecodePlayer(this.decoderListener);
            this.player.setSourcePath(this.pendingUrl);
            this.decoderThread = new Thread(this.player);
            this.decoderThread.start();
            this.pendingUrl = null;
        }

    }

    public void resumePlayback() {
        if(this.player != null) {
            this.player.resetAudioTrack();
        }
    }
    public boolean isPlaying() {
        return this.playing;
    }

    public void pause() {
        if(this.player != null) {
            this.player.pause();
        }

    }

    public void resume() {
        if(this.player != null) {
            this.player.resume();
        }

    }

    public void stop() {
        if(this.player != null) {
            this.player.stop();
        }

    }

    /**
     * Drops the decoder and every listener, and zeroes the playback fields. Tasks already posted
     * to the handler still run afterwards.
     */
    public void release() {
        if(this.player != null) {
            this.player.reset();
            this.player = null;
        }

        this.playing = false;
        this.status = -1;
        this.position = 0L;
        this.duration = 0L;
        this.lastProgressTime = 0L;
        this.informationListener = null;
        this.stateListener = null;
        this.progressListener = null;
        this.playerCallback = null;
        this.playStateListener = null;
    }

    public int getStatus() {
        return this.status;
    }

    public long getDuration() {
        return this.duration;
    }

    final void logError(String msg) {
        MusicConfigs.writeLoge("PlayerController", msg);
    }

    public MP3StreamHeaderInfo getMP3StreamHeaderInfo() {
        return this.player != null?this.player.getHeaderInfo():null;
    }

    /**
     * Clears playing and position before the new decoder reports anything, so getters return 0
     * until progress arrives.
     */
    public void play(String url) {
        this.logInfo("url:" + url);
        this.playing = false;
        this.position = 0L;
        this.pendingUrl = url;
        if(this.player == null) {
            this.logInfo("commonPlayer == null");
            this.startDecoder();
        } else {
            this.checkState();
        }

    }

    final void logInfo(String msg) {
        MusicConfigs.writeLog("PlayerController", msg);
    }

    /**
     * force is true only for the fatal error codes. Without it the decoder is dropped only while a
     * track is waiting, so onStop after a plain stop keeps it.
     */
    void resetDecoder(boolean force) {
        if(force || this.pendingUrl != null) {
            this.logInfo("resetDecoder");
            this.decoderThread = null;
            if(this.player != null) {
                this.player.reset();
                this.player = null;
            }
        }

    }

    public void seek(long positionMs) {
        if(this.player != null) {
            this.player.seekTo(positionMs);
        }

    }


    public void setVolume(float volume) {
        if(this.player != null) {
            this.player.setVolume(volume);
        }

    }


    /**
     * Only moves while playing, and at most once every 150 ms.
     */
    public long getPosition() {
        return this.position;
    }

    public void setOnInformationListener(MusicHelper.OnInformationListener listener) {
        this.informationListener = listener;
    }

    public void setOnStateListener(MusicHelper.OnStateListener listener) {
        this.stateListener = listener;
    }

    public void setOnProgressListener(final MusicHelper.OnProgressListener listener) {
        this.progressListener = listener;
    }

    public void setOnPlayStateChangeListener(MusicHelper.OnPlayStateChangeListener listener) {
        this.playStateListener = listener;
    }

    public void setPlayerCallback(MusicHelper.PcmDataListener listener) {
        this.playerCallback = listener;
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the constructing thread's
     * Looper and throws if that thread has none.
     */
    static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }
}
