package com.meldeza.android.welink.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.meldeza.android.welink.codecapi.WLCodecListener;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the screen recorders: shared state of the encoder session and the operations
 * CarState drives.
 */
public abstract class BaseRecorder {
    /** When the app view was last swapped onto the car display; 0 while not swapped. */
    public static long swapTime = 0L;
    /** Full-screen mirroring of another app is on. */
    public static boolean enabled = false;
    /** Surface that the full-screen mirror display writes into (the encoder's capture surface). */
    public static Surface sharedSurface;

    byte[] spsBytes;
    byte[] ppsBytes;
    int keyFrameResendCount = 0;
    Handler handler;

    private final ReentrantLock frameLock = new ReentrantLock();

    public BaseRecorder(Activity activity) {
        handler = new Handler(Looper.getMainLooper());
    }

    protected void lock() {
        frameLock.lock();
    }

    protected void unlock() {
        frameLock.unlock();
    }

    /**
     * @param wd          car display width
     * @param hg          car display height
     * @param videoWidth  encoded width
     * @param videoHeight encoded height
     * @param fps         frame rate
     */
    public abstract void configure(int wd, int hg, int videoWidth, int videoHeight, int fps);

    public abstract void startVirtualDisplay(Surface surface);

    public abstract void setOverlayView(View view);

    public abstract void setCodecListener(WLCodecListener codecListener);

    public abstract boolean isPaused();

    public abstract void stop();

    public abstract void resume();

    public abstract void pause();

    protected abstract void start2();

    protected abstract void release2();

    /** Draws one frame (the bitmap for the car, if any) and wakes the renderer. */
    abstract void drawFrame(byte[] jpeg);

    public abstract void sendKey(int keyCode, int action);

    public abstract void sendSingleTouch(int actionType, int posX, int posY);

    public abstract void sendMultiTouch(int actionType, int[] rawX, int[] rawY);

    public abstract void makeSureResumeSwap();

    public abstract void makeSurePauseSwap();

    public abstract void resumeSwap();

    public abstract void pauseSwap();
}
