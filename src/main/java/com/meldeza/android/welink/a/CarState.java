package com.meldeza.android.welink.a;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.meldeza.android.welink.codecapi.WLCodecListener;

/**
 * Drives the screen projection: the app's view is moved onto a virtual display of the car's
 * size, copied into an H.264 encoder and handed to the listener frame by frame.
 */
public class CarState {
    /** Picture drawn over the projection (e.g. the full-screen permission prompt), or null. */
    public static Bitmap mBitmapOnCar;

    /** Status latches reported once through onCodecStatusCallBack. */
    private static final int[] sStatus = new int[8];
    private static CarState sCurrent;

    protected Activity mActivity;
    protected WLCodecListener mListener;
    private Handler mHandler;
    private BaseRecorder mRecorder;
    private View mLinkView;
    private int mPhoneWidth, mPhoneHeight;
    private int mVideoWidth = 1280, mVideoHeight = 720;
    private int mFps = 30;
    private int mMode = 2;
    private boolean mDebugByteStatus;
    private Thread mFrameThread;
    private volatile boolean mFrameRunning;

    public CarState(Activity activity, WLCodecListener listener) {
        mActivity = activity;
        mListener = listener;
        mHandler = new Handler(Looper.getMainLooper());
        sCurrent = this;
    }

    /**
     * Sets status what to value; the first change is reported to the current controller's
     * listener, repeats are not.
     */
    public static void ifIsThenSet(int what, int value) {
        CarState current;
        synchronized (sStatus) {
            if (sStatus[what] == value) {
                return;
            }
            sStatus[what] = value;
            current = sCurrent;
        }
        if (current != null) {
            current.notifyStatus(what, value);
        }
    }

    private static void resetStatus() {
        synchronized (sStatus) {
            for (int i = 0; i < sStatus.length; i++) {
                sStatus[i] = 0;
            }
        }
    }

    private void notifyStatus(final int what, final int value) {
        LogFlags.log("codec status " + what + "=" + value);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCodecStatusCallBack(what, value);
                }
            }
        });
    }

    private final WLCodecListener mCodecListener = new WLCodecListener() {
        @Override
        public void onCallBack(int type, byte[] data) {
            if (mDebugByteStatus) {
                LogFlags.log("codec out type=" + type + ",len=" + data.length);
            }
            if (mListener != null) {
                mListener.onCallBack(type, data);
            }
        }

        @Override
        public void onCodecStatusCallBack(int what, Object obj) {
            if (mListener != null) {
                mListener.onCodecStatusCallBack(what, obj);
            }
        }

        @Override
        public void onScreenNoUpdate() {
            if (mListener != null) {
                mListener.onScreenNoUpdate();
            }
        }
    };

    public boolean getDebugByteStatus() {
        return mDebugByteStatus;
    }

    public void setDebugByteStatus(boolean enabled) {
        mDebugByteStatus = enabled;
    }

    /** A key from the HU, delivered to the projected view. */
    public void onKeyEvent(int keyCode, int action) {
        if (mRecorder != null) {
            mRecorder.sendKey(keyCode, action);
        }
    }

    /** A touch from the HU in car display pixels, delivered to the projected view. */
    public void onTouchEvent(int action, int x, int y) {
        if (mRecorder != null) {
            mRecorder.sendSingleTouch(action, x, y);
        }
    }

    public void onTouchEvent(int action, int[] xs, int[] ys) {
        if (mRecorder != null) {
            mRecorder.sendMultiTouch(action, xs, ys);
        }
    }

    /** Gives the view back to the phone and stops encoding until resume. */
    public void pause() {
        if (mRecorder != null) {
            mRecorder.pauseSwap();
        }
    }

    /** Swaps the view onto the car again and resends SPS/PPS. */
    public void resume() {
        if (mRecorder != null) {
            resetStatus();
            mRecorder.resumeSwap();
        }
    }

    public void reStart() {
        stop();
        start(mMode);
    }

    public void release() {
        stop();
        mBitmapOnCar = null;
        if (sCurrent == this) {
            sCurrent = null;
        }
    }

    public void setBitmapOnCar(Bitmap bitmap) {
        mBitmapOnCar = bitmap;
        if (mRecorder != null) {
            mRecorder.drawFrame(null);
        }
    }

    /** The view shown on the phone while the app's view is on the car. */
    public void setLinkView(View view) {
        mLinkView = view;
    }

    /**
     * Size the app is laid out at on the car display. Returns it rounded down to even numbers,
     * as the encoder and virtual display need.
     */
    public int[] setPhoneWH(int width, int height) {
        mPhoneWidth = width & ~1;
        mPhoneHeight = height & ~1;
        return new int[]{mPhoneWidth, mPhoneHeight};
    }

    public void setVideoFPS(int fps) {
        mFps = fps;
    }

    /** Size of the encoded video (the HU's screen). */
    public void setVideoWH(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    /**
     * Starts a projection session; mode 2 projects the app's view through a virtual display.
     */
    public void start(int mode) {
        mMode = mode;
        if (mRecorder != null) {
            stop();
        }
        resetStatus();
        sCurrent = this;
        int width = mPhoneWidth > 0 ? mPhoneWidth : mVideoWidth;
        int height = mPhoneHeight > 0 ? mPhoneHeight : mVideoHeight;
        ScreenRecorder2 recorder = new ScreenRecorder2(mActivity);
        recorder.configure(width, height, mVideoWidth, mVideoHeight, mFps);
        recorder.setOverlayView(mLinkView);
        recorder.setCodecListener(mCodecListener);
        recorder.startVirtualDisplay(null);
        BaseRecorder.sharedSurface = recorder.recordSurface;
        SurfaceTextureRenderer.softwareWidth = mVideoWidth;
        SurfaceTextureRenderer.softwareHeight = mVideoHeight;
        SurfaceTextureRenderer.softwareEncoder = recorder.encoder;
        mRecorder = recorder;
        startFrameLoop();
    }

    public void stop() {
        stopFrameLoop();
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder = null;
        }
        BaseRecorder.sharedSurface = null;
        SurfaceTextureRenderer.softwareEncoder = null;
    }

    /** Calls drawFrame at the frame rate, which makes the renderer copy the newest picture. */
    private void startFrameLoop() {
        mFrameRunning = true;
        final BaseRecorder recorder = mRecorder;
        mFrameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mFrameRunning) {
                    recorder.drawFrame(null);
                    try {
                        Thread.sleep(1000 / Math.max(mFps, 1));
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "WLFrameThread");
        mFrameThread.start();
    }

    private void stopFrameLoop() {
        mFrameRunning = false;
        if (mFrameThread != null) {
            mFrameThread.interrupt();
            mFrameThread = null;
        }
    }
}
