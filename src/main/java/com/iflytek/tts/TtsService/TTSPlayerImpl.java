/*
 * Wraps one Aisound Tts engine behind IWelinkTTSPlayer. init creates the engine with the caller's
 * tag, registers this object for its PCM and progress callbacks, then loads the voice. Control
 * calls go straight to the engine. The engine's callbacks come back through onPcmStateChanged,
 * onPcmData and onProgress to the single user listener. The volatile mStarted flag is shared by
 * play and those callbacks, and every method except getPlayerStatus needs init to have run first.
 */
package com.iflytek.tts.TtsService;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainApplication;

import java.io.File;

/**
 * IWelinkTTSPlayer over one Tts instance. Engine states become play status callbacks: START once
 * per text when the engine opens or plays, PAUSE, RESUME, and END once when the text is finished
 * or stopped.
 */
public class TTSPlayerImpl implements IWelinkTTSPlayer, Tts.PcmListener, Tts.ProgressListener {

    private static final String TAG = "TTS_PCM";

    /**
     * Engine state codes as they arrive in onPcmStateChanged; any other code is ignored.
     */
    private static final int PCM_STATE_LOADING = 1;
    private static final int PCM_STATE_PLAY = 2;
    private static final int PCM_STATE_PAUSE = 3;
    private static final int PCM_STATE_RESUME = 5;
    private static final int PCM_STATE_FINISH = 6;
    private static final int PCM_STATE_STOP = 7;

    private Tts mTts;

    private TTSUserListener mListener;

    /** START was reported for the current text and END not yet. */
    private volatile boolean mStarted = false;

    @Override
    public void init(int tag) {
        mTts = new Tts(tag);
        mTts.setPcmListener(this);
        mTts.setProgressListener(this);
        // The voice file on storage is preferred; without it, the copy in the app's assets is
        // loaded.
        if (new File(TtsResource.RES_FILE_PATH).exists()) {
            mTts.init();
        } else {
            mTts.init(MainApplication.getInstance().getAssets());
        }
    }

    @Override
    public void setTTSUserListener(TTSUserListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnlyOutPcm(boolean onlyOutPcm) {
        mTts.setOnlyOutPcm(onlyOutPcm);
    }

    @Override
    public void needPcmData(boolean need) {
        // Wanting PCM for the car means turning local playback off, hence the inversion.
        mTts.setNeedLocalPcmPlay(!need);
    }

    @Override
    public void enableSound(boolean enable) {
        mTts.enableSound(enable);
    }

    @Override
    public void play(String text) {
        LogManager.d(TAG, "TTSPlayerImpl play : " + text);
        // A text still marked started gets its END before the next one is spoken, so the listener
        // sees END ahead of the new START.
        if (mStarted) {
            mStarted = false;
            if (mListener != null) {
                mListener.onPlayStatus(TTSUserListener.PlayStatus.END);
            }
        }
        mTts.speak(text);
    }

    @Override
    public void playAndBlock(String text) {
        // Clears the flag without reporting END, so the blocking text's LOADING or PLAY state
        // reports a fresh START.
        mStarted = false;
        mTts.syncSpeak(text);
    }

    @Override
    public void pause() {
        mTts.pause();
    }

    @Override
    public void resume() {
        mTts.resume();
    }

    @Override
    public void stop() {
        mTts.stop();
    }

    @Override
    public void destroy() {
        mTts.destroy();
    }

    @Override
    public int getPlayerStatus() {
        return mTts == null ? 0 : mTts.getState();
    }

    @Override
    public void onPcmStateChanged(int state) {
        // Without a listener, the flag is not updated either.
        if (mListener == null) {
            return;
        }
        switch (state) {
            case PCM_STATE_LOADING:
            case PCM_STATE_PLAY:
                // LOADING followed by PLAY for the same text gives one START.
                if (!mStarted) {
                    mStarted = true;
                    mListener.onPlayStatus(TTSUserListener.PlayStatus.START);
                }
                break;
            case PCM_STATE_PAUSE:
                if (mStarted) {
                    mListener.onPlayStatus(TTSUserListener.PlayStatus.PAUSE);
                }
                break;
            case PCM_STATE_RESUME:
                if (mStarted) {
                    mListener.onPlayStatus(TTSUserListener.PlayStatus.RESUME);
                }
                break;
            case PCM_STATE_FINISH:
            case PCM_STATE_STOP:
                // FINISH and STOP for the same text, in either order, give one END.
                if (mStarted) {
                    mStarted = false;
                    mListener.onPlayStatus(TTSUserListener.PlayStatus.END);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPcmData(int len, byte[] data) {
        if (mListener != null) {
            mListener.onPlayingData(len, data);
        }
    }

    @Override
    public void onProgress(int beginPos, int endPos, int updateCharsLength) {
        if (mListener != null) {
            mListener.onPlayProgressChange(beginPos, endPos, updateCharsLength);
        }
    }
}
