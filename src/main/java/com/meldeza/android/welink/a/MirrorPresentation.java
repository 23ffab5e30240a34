package com.meldeza.android.welink.a;

import android.app.Activity;
import android.app.Presentation;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Presentation on the car's virtual display. swapView moves the app's view (sharedSwapView)
 * from its container on the phone into this presentation and puts the link view in its place;
 * swapBack returns it. Input from the HU is dispatched to the presentation's window.
 */
public class MirrorPresentation extends Presentation {
    /** The app's view to project, and the container it lives in on the phone. */
    public static View sharedSwapView;
    public static ViewGroup sharedSwapContainer;

    private static final long REDRAW_INTERVAL = 500L;

    private final View linkView;
    private final FrameLayout container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean swapped = false;
    private View swappedView;
    private ViewGroup swappedParent;
    private int swappedIndex;
    private ViewGroup.LayoutParams swappedParams;
    private long downTime;

    /** Invalidates the projected view while swapped, so the display keeps producing frames. */
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (swapped) {
                container.invalidate();
                handler.postDelayed(this, REDRAW_INTERVAL);
            }
        }
    };

    public MirrorPresentation(Activity activity, Display display, View linkView, int width, int height) {
        super(activity, display);
        this.linkView = linkView;
        container = new FrameLayout(getContext());
        setContentView(container, new ViewGroup.LayoutParams(width, height));
    }

    public boolean isSwapped() {
        return swapped;
    }

    /** Moves the app's view onto the car display. Main thread only. */
    public void swapView() {
        if (swapped || sharedSwapView == null || sharedSwapContainer == null) {
            return;
        }
        swappedView = sharedSwapView;
        swappedParent = sharedSwapContainer;
        swappedIndex = swappedParent.indexOfChild(swappedView);
        swappedParams = swappedView.getLayoutParams();
        swappedParent.removeView(swappedView);
        if (linkView != null) {
            if (linkView.getParent() != null) {
                ((ViewGroup) linkView.getParent()).removeView(linkView);
            }
            swappedParent.addView(linkView, swappedIndex, swappedParams);
        }
        container.addView(swappedView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        swapped = true;
        handler.removeCallbacks(redraw);
        handler.post(redraw);
    }

    /** Returns the app's view to the phone. Main thread only. */
    public void swapBack() {
        if (!swapped) {
            return;
        }
        swapped = false;
        handler.removeCallbacks(redraw);
        container.removeView(swappedView);
        if (linkView != null && linkView.getParent() == swappedParent) {
            swappedParent.removeView(linkView);
        }
        swappedParent.addView(swappedView, swappedIndex, swappedParams);
        swappedView = null;
        swappedParent = null;
    }

    /**
     * Hiding (the recorder stopping) gives the view back and closes the window at once, before the
     * recorder releases the virtual display under it.
     */
    @Override
    public void hide() {
        swapBack();
        dismiss();
    }

    /** Ends the presentation: the view goes back to the phone and the window is closed. */
    public void stopRedraw() {
        handler.removeCallbacks(redraw);
        handler.post(new Runnable() {
            @Override
            public void run() {
                swapBack();
                dismiss();
            }
        });
    }

    public void sendKey(final int keyCode, final int action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0));
            }
        });
    }

    public void sendSingleTouch(final int action, final int x, final int y) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if (action == MotionEvent.ACTION_DOWN) {
                    downTime = now;
                }
                MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
                event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                dispatchTouchEvent(event);
                event.recycle();
            }
        });
    }

    public void sendMultiTouch(final int action, final int[] xs, final int[] ys) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.uptimeMillis();
                if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    downTime = now;
                }
                int count = Math.min(xs.length, ys.length);
                MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
                MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
                for (int i = 0; i < count; i++) {
                    properties[i] = new MotionEvent.PointerProperties();
                    properties[i].id = i;
                    properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
                    coords[i] = new MotionEvent.PointerCoords();
                    coords[i].x = xs[i];
                    coords[i].y = ys[i];
                    coords[i].pressure = 1f;
                    coords[i].size = 1f;
                }
                MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords,
                        0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
                dispatchTouchEvent(event);
                event.recycle();
            }
        });
    }
}
