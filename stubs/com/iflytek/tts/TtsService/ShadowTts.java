// Stand-in for the iFlytek Aisound native library ("Aisound", loaded by com.iflytek.tts.TtsService.Tts):
// a Robolectric shadow of Tts's natives. Speaking a text reports status open (1) and playing (2),
// hands out silent 16 kHz 16-bit mono PCM of a length that grows with the text (CHAR_MS per
// character) in chunks with progress, reports end (4), then playing (2) again: the engine is ready
// for the next text (Tts starts a text queued meanwhile on that status). Pause reports paused (3)
// and blocks the output until continue, which reports playing (2); stop ends the text early (also
// reported as end). Calls run on the caller's thread, like the engine's. The texts spoken are kept
// in order (spoken()), as a listener would hear them; a test clears them with clearSpoken() (not
// "reset": a shadow method of that name would replace Tts.reset()).
package com.iflytek.tts.TtsService;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;

@Implements(Tts.class)
public class ShadowTts {

    /** Speech length per character of text. */
    public static final int CHAR_MS = 200;
    private static final int BYTES_PER_MS = 32; // 16000 samples/s * 2 bytes
    private static final int CHUNK = 3200; // 100 ms, within the 5120-byte buffer of Tts's track

    private static final int STATUS_OPEN = 1;
    private static final int STATUS_PLAYING = 2;
    private static final int STATUS_PAUSE = 3;
    private static final int STATUS_END = 4;

    private static final List<String> sSpoken = new ArrayList<>();

    @RealObject
    private Tts realTts;

    /** The texts spoken so far, in order. */
    public static List<String> spoken() {
        synchronized (sSpoken) {
            return new ArrayList<>(sSpoken);
        }
    }

    public static void clearSpoken() {
        synchronized (sSpoken) {
            sSpoken.clear();
        }
    }

    private final Object mLock = new Object();
    private boolean mPaused;
    private boolean mStopped;
    private volatile boolean mSpeaking;

    @Implementation
    protected int JniCreate(String resPathName, int ttsTag) {
        return 0;
    }

    @Implementation
    protected int JniCreateByAsset(String resPathName, int ttsTag, AssetManager assetManager) {
        return 0;
    }

    @Implementation
    protected int JniDestory(int ttsTag) {
        JniStop(ttsTag);
        return 0;
    }

    @Implementation
    protected int JniSpeak(String text, int ttsTag) {
        synchronized (mLock) {
            mStopped = false;
            mPaused = false;
        }
        mSpeaking = true;
        synchronized (sSpoken) {
            sSpoken.add(text);
        }
        try {
            realTts.onJniPlayStatus(STATUS_OPEN);
            realTts.onJniPlayStatus(STATUS_PLAYING);
            int total = (text == null ? 0 : text.length()) * CHAR_MS * BYTES_PER_MS;
            int done = 0;
            while (done < total) {
                synchronized (mLock) {
                    while (mPaused && !mStopped) {
                        try {
                            mLock.wait();
                        } catch (InterruptedException e) {
                            mStopped = true;
                        }
                    }
                    if (mStopped) {
                        break;
                    }
                }
                int len = Math.min(CHUNK, total - done);
                realTts.onJniWatchCB(done, len);
                realTts.onJniOutData(len, new byte[len]);
                done += len;
            }
        } finally {
            mSpeaking = false;
        }
        realTts.onJniPlayStatus(STATUS_END);
        realTts.onJniPlayStatus(STATUS_PLAYING);
        return 0;
    }

    @Implementation
    protected int JniPause(int ttsTag) {
        synchronized (mLock) {
            mPaused = true;
        }
        if (mSpeaking) {
            realTts.onJniPlayStatus(STATUS_PAUSE);
        }
        return 0;
    }

    @Implementation
    protected boolean JniContinue(int ttsTag) {
        synchronized (mLock) {
            mPaused = false;
            mLock.notifyAll();
        }
        realTts.onJniPlayStatus(STATUS_PLAYING);
        return true;
    }

    @Implementation
    protected int JniStop(int ttsTag) {
        synchronized (mLock) {
            mStopped = true;
            mLock.notifyAll();
        }
        return 0;
    }
}
