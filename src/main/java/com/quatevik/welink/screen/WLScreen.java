package com.quatevik.welink.screen;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import app.screen.control.FileLogger;
import app.screen.control.ScreenController;

/**
 * Full-screen mirroring of other apps to the car: screen capture by MediaProjection into the
 * encoder's surface (ScreenService), forced landscape, and HU touches replayed as gestures
 * (AutoClickService).
 */
public class WLScreen {
    private final ScreenController controller;
    private final WLScreenListener listener;

    public WLScreen(Activity activity, WLScreenListener listener, boolean horizontal, Notification notification) {
        this.listener = listener;
        ScreenService.screenListener = listener;
        AutoClickService.screenListener = listener;
        controller = new ScreenController(activity, horizontal, notification);
    }

    public static void log(String msg) {
        if (FileLogger.logEnabled) {
            Log.d("WLScreen", msg);
        }
        FileLogger.writeLog("WLScreen", msg);
    }

    /** While HID is on, the HU drives the phone itself and touches are not replayed. */
    public static void setHidMode(boolean enabled) {
        AutoClickService.hidEnabled = enabled;
    }

    /** Starts the capture service and asks the user for screen-capture consent (request 5065). */
    public void start(int width, int height, int dpi) {
        ScreenService.screenListener = listener;
        AutoClickService.screenListener = listener;
        controller.startCapture(width, height, dpi);
    }

    /** Passes the consent result on; the activity calls this from onActivityResult. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return controller.handleActivityResult(requestCode, resultCode, data);
    }

    /** Forces landscape while mirroring, or ends it. */
    public void setIsSwitchToHorizontal(boolean horizontal) {
        ScreenService service = ScreenService.instance;
        if (service != null) {
            if (horizontal) {
                service.startHorizontalScreen();
            } else {
                service.stopHorizontalScreen();
            }
        }
    }

    /** Surface the mirrored screen is drawn into; null detaches it. */
    public void setSurface(Surface surface, int width, int height, int dpi) {
        controller.setSurface(surface, width, height, dpi);
    }

    public void stop() {
        controller.sendServiceAction("stop");
    }

    /** A touch from the HU, replayed on the mirrored app. */
    public void touch(MotionEvent event) {
        AutoClickService.forwardTouchEvent(event);
    }
}
