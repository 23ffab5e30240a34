/*
 * Public facade over CarState: each override here only calls the CarState method of the same name,
 * and the static methods set process-wide fields in LogFlags, MirrorPresentation and BaseRecorder.
 * Because those fields are static, setLogMode, setSwapView and the full-screen switches act on
 * every instance at once, not just the one they are called on.
 */
package com.meldeza.android.welink.codecapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.meldeza.android.welink.a.CarState;
import com.meldeza.android.welink.a.MirrorPresentation;
import com.meldeza.android.welink.a.BaseRecorder;
import com.meldeza.android.welink.a.LogFlags;

public final class WLCodecController extends CarState {

    public WLCodecController(Activity activity, WLCodecListener callback) {
        super(activity, callback);
    }

    /**
     * Returns a fixed build string; no state is read.
     */
    public static String getVersion() {
        return "2.6.7_de82479";
    }


    /**
     * All four log flags take the same value, so logging is switched on or off as a whole.
     */
    public static void setLogMode(boolean model) {
        LogFlags.debugLog = model;
        LogFlags.traceLog = model;
        LogFlags.verboseLog = model;
        LogFlags.errorLog = model;
    }



    /**
     * Stores the view and its parent as shared state. The parent is read at this call, so a view
     * not yet attached stores a null container, and a null view clears both.
     */
    public static void setSwapView(View swapView) {
        MirrorPresentation.sharedSwapView = swapView;
        if (null != swapView) {
            MirrorPresentation.sharedSwapContainer = (ViewGroup) swapView.getParent();
        } else {
            MirrorPresentation.sharedSwapContainer = null;
        }
    }

    /**
     * Only clears the shared BaseRecorder flag; no surface is released here.
     */
    public void disableFullScreen() {
        BaseRecorder.enabled = false;
    }


    /**
     * Sets the shared flag and returns whatever surface BaseRecorder holds at that moment; this
     * method does not create one.
     */
    public Surface enableFullScreen() {
        BaseRecorder.enabled = true;
        return BaseRecorder.sharedSurface;
    }

    /**
     * Pure delegate, like every override below: the behaviour lives in CarState.
     */
    @Override
    public boolean getDebugByteStatus() {
        return super.getDebugByteStatus();
    }

    @Override
    public void onKeyEvent(int keyCode, int action) {
        super.onKeyEvent(keyCode, action);
    }

    @Override
    public void onTouchEvent(int action, int x, int y) {
        super.onTouchEvent(action, x, y);
    }

    @Override
    public void onTouchEvent(int action, int[] xs, int[] ys) {
        super.onTouchEvent(action, xs, ys);
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void reStart() {
        super.reStart();
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void setBitmapOnCar(Bitmap bitmap) {
        super.setBitmapOnCar(bitmap);
    }

    @Override
    public void setDebugByteStatus(boolean enabled) {
        super.setDebugByteStatus(enabled);
    }

    @Override
    public void setLinkView(View view) {
        super.setLinkView(view);
    }

    @Override
    public int[] setPhoneWH(int width, int height) {
        return super.setPhoneWH(width, height);
    }

    @Override
    public void setVideoFPS(int fps) {
        super.setVideoFPS(fps);
    }

    @Override
    public void setVideoWH(int width, int height) {
        super.setVideoWH(width, height);
    }

    @Override
    public void start(int mode) {
        super.start(mode);
    }

    @Override
    public void stop() {
        super.stop();
    }
}
