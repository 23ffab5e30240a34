// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.map.MapRenderer.
// Each renderer handle keeps its camera (centre, zoom level, heading, elevation, view shift,
// viewport), style class and the annotations and overlays added to it. Screen and map points are
// converted with the zoom level (zoom z: 256 * 2^z pixels around the world) about the viewport
// centre moved by the view shift. Camera changes are reported to the renderer's listener on the
// next main-looper turn (onCameraChanged with the CameraSetting bits, then onNeedsDisplay); a
// click on an annotation reports onAnnotationClicked, on a POI of the map data onPoiClicked; a
// one-finger drag pans the map with the finger.
// Nothing is drawn.
package com.ellaza.engine;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapState;
import com.ellaza.map.Vector2DF;
import com.ellaza.mapdal.NdsPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(MapRenderer.class)
public class ShadowMapRenderer {
    static final float MIN_ZOOM = 0f;
    static final float MAX_ZOOM = 17f;
    /** Pixels around an annotation's position that count as a click on it. */
    private static final int HIT_PIXELS = 30;

    static final class State {
        Object listener;
        Rect viewport = new Rect();
        int centerX = 11639750;
        int centerY = 3990850;
        float zoom = 12f;
        float heading;
        float elevation = 90f;
        float shiftX;
        float shiftY;
        String styleClass = "DEFAULT";
        boolean tmc;
        int pendingChanges;
        /** Last screen point of a one-finger touch, for dragging. */
        int touchX;
        int touchY;
        final Set<Long> annotations = new LinkedHashSet<Long>();
        final Set<Long> overlays = new LinkedHashSet<Long>();
    }

    static final Map<Long, State> sStates = new HashMap<Long, State>();

    private static State state(long handle) {
        State s = sStates.get(handle);
        if (s == null) {
            throw new IllegalStateException("no map renderer " + handle);
        }
        return s;
    }

    /** Reports camera changes once per looper turn, with all bits gathered since the last report. */
    private static void changed(long handle, int bits) {
        final State s = state(handle);
        boolean posted = s.pendingChanges != 0;
        s.pendingChanges |= bits;
        if (posted) {
            return;
        }
        Engine.main().post(new Runnable() {
            @Override
            public void run() {
                int changes = s.pendingChanges;
                s.pendingChanges = 0;
                if (sStates.containsValue(s)) {
                    Engine.call(s.listener, "onCameraChanged", changes);
                    Engine.call(s.listener, "onNeedsDisplay");
                }
            }
        });
    }

    private static double unitsPerPixel(State s) {
        return 1e5 * 360.0 / (256.0 * Math.pow(2, s.zoom));
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /** Screen point of the map centre. */
    private static PointF anchor(State s) {
        return new PointF(s.viewport.exactCenterX() + s.shiftX * s.viewport.width(),
                s.viewport.exactCenterY() + s.shiftY * s.viewport.height());
    }

    static Point screenToWorld(State s, float x, float y) {
        PointF a = anchor(s);
        double u = unitsPerPixel(s);
        return new Point((int) Math.round(s.centerX + (x - a.x) * u), (int) Math.round(s.centerY - (y - a.y) * u));
    }

    static PointF worldToScreen(State s, int x, int y) {
        PointF a = anchor(s);
        double u = unitsPerPixel(s);
        return new PointF((float) (a.x + (x - s.centerX) / u), (float) (a.y - (y - s.centerY) / u));
    }

    @Implementation
    protected static long nativeCreate(@ClassName("com.ellaza.map.MapRenderer$InternalListener") Object listener) {
        long handle = Engine.newHandle();
        State s = new State();
        s.listener = listener;
        sStates.put(handle, s);
        return handle;
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        sStates.remove(handle);
    }

    @Implementation
    protected static boolean nativeLoadStyleSheet(long handle, String cssFile) {
        return cssFile != null && !cssFile.isEmpty();
    }

    @Implementation
    protected static boolean nativeSetStyleClass(long handle, String styleClass) {
        state(handle).styleClass = styleClass;
        changed(handle, 0);
        return true;
    }

    @Implementation
    protected static String nativeGetStyleClass(long handle) {
        return state(handle).styleClass;
    }

    @Implementation
    protected static void nativeSetViewport(long handle, int left, int top, int right, int bottom, boolean resetCenter) {
        state(handle).viewport = new Rect(left, top, right, bottom);
        changed(handle, MapRenderer.CameraSetting.viewport);
    }

    @Implementation
    protected static Rect nativeGetViewport(long handle) {
        return new Rect(state(handle).viewport);
    }

    @Implementation
    protected static Object nativeGetCenter(long handle, boolean nds) {
        State s = state(handle);
        Point p = new Point(s.centerX, s.centerY);
        return nds ? toNds(p) : p;
    }

    @Implementation
    protected static void nativeSetCenter(long handle, int x, int y, boolean nds) {
        State s = state(handle);
        if (s.centerX != x || s.centerY != y) {
            s.centerX = x;
            s.centerY = y;
            changed(handle, MapRenderer.CameraSetting.worldCenter);
        }
    }

    @Implementation
    protected static void nativePan(long handle, float dx, float dy) {
        State s = state(handle);
        double u = unitsPerPixel(s);
        nativeSetCenter(handle, (int) Math.round(s.centerX - dx * u), (int) Math.round(s.centerY + dy * u), false);
    }

    @Implementation
    protected static float nativeGetZoomLevel(long handle) {
        return state(handle).zoom;
    }

    @Implementation
    protected static void nativeSetZoomLevel(long handle, float zoom) {
        State s = state(handle);
        float z = clampZoom(zoom);
        if (z != s.zoom) {
            s.zoom = z;
            changed(handle, MapRenderer.CameraSetting.zoomLevel | MapRenderer.CameraSetting.scale);
        }
    }

    @Implementation
    protected static void nativeZoomIn(long handle, float step) {
        nativeSetZoomLevel(handle, state(handle).zoom + step);
    }

    @Implementation
    protected static void nativeZoomOut(long handle, float step) {
        nativeSetZoomLevel(handle, state(handle).zoom - step);
    }

    @Implementation
    protected static Vector2DF nativeGetZoomLevelRange(long handle) {
        return new Vector2DF(MIN_ZOOM, MAX_ZOOM);
    }

    @Implementation
    protected static float nativeGetHeading(long handle) {
        return state(handle).heading;
    }

    @Implementation
    protected static void nativeSetHeading(long handle, float heading) {
        State s = state(handle);
        float h = ((heading % 360) + 360) % 360;
        if (h != s.heading) {
            s.heading = h;
            changed(handle, MapRenderer.CameraSetting.heading);
        }
    }

    @Implementation
    protected static float nativeGetElevation(long handle) {
        return state(handle).elevation;
    }

    @Implementation
    protected static void nativeSetElevation(long handle, float elevation) {
        State s = state(handle);
        float e = Math.max(10f, Math.min(90f, elevation));
        if (e != s.elevation) {
            s.elevation = e;
            changed(handle, MapRenderer.CameraSetting.elevation);
        }
    }

    @Implementation
    protected static void nativeSetViewShiftXY(long handle, float x, float y) {
        State s = state(handle);
        s.shiftX = x;
        s.shiftY = y;
        changed(handle, MapRenderer.CameraSetting.viewShift);
    }

    @Implementation
    protected static Vector2DF nativeGetViewShiftXY(long handle) {
        State s = state(handle);
        return new Vector2DF(s.shiftX, s.shiftY);
    }

    @Implementation
    protected static MapState nativeGetMapState(long handle) {
        State s = state(handle);
        Rect v = s.viewport;
        return new MapState(s.centerX, s.centerY, s.heading, s.zoom, s.elevation, v.left, v.top, v.right, v.bottom,
                s.shiftY);
    }

    @Implementation
    protected static void nativeSetMapState(long handle, int centerX, int centerY, float heading, float zoomLevel,
            float elevation, int x1, int y1, int x2, int y2, float viewShift) {
        nativeSetViewport(handle, x1, y1, x2, y2, false);
        nativeSetCenter(handle, centerX, centerY, false);
        nativeSetHeading(handle, heading);
        nativeSetZoomLevel(handle, zoomLevel);
        nativeSetElevation(handle, elevation);
    }

    /** Centres the world area in the screen rectangle, at the largest zoom level where it fits. */
    @Implementation
    protected static void nativeFitWorldAreaToRect(long handle, int left, int top, int right, int bottom, int toLeft,
            int toTop, int toRight, int toBottom, boolean nds) {
        State s = state(handle);
        int w = Math.abs(right - left);
        int h = Math.abs(bottom - top);
        int pw = Math.max(1, Math.abs(toRight - toLeft));
        int ph = Math.max(1, Math.abs(toBottom - toTop));
        double units = Math.max(w / (double) pw, h / (double) ph);
        float zoom = units <= 0 ? MAX_ZOOM : (float) Math.floor(Math.log(1e5 * 360.0 / (256.0 * units)) / Math.log(2));
        nativeSetZoomLevel(handle, zoom);
        // the area's centre goes to the rectangle's centre
        Point mid = screenToWorld(s, (toLeft + toRight) / 2f, (toTop + toBottom) / 2f);
        nativeSetCenter(handle, s.centerX + (left + right) / 2 - mid.x, s.centerY + (top + bottom) / 2 - mid.y, false);
    }

    @Implementation
    protected static void nativeFitWorldArea(long handle, int left, int top, int right, int bottom) {
        Rect v = state(handle).viewport;
        nativeFitWorldAreaToRect(handle, left, top, right, bottom, v.left, v.top, v.right, v.bottom, false);
    }

    @Implementation
    protected static Object nativeScreen2World(long handle, float x, float y, boolean nds) {
        Point p = screenToWorld(state(handle), x, y);
        return nds ? toNds(p) : p;
    }

    /** NDS coordinates: 2^32 units around the world, from degrees x 1e5. */
    private static NdsPoint toNds(Point p) {
        double unit = 4294967296.0 / 360 / 1e5;
        return new NdsPoint((int) Math.round(p.x * unit), (int) Math.round(p.y * unit));
    }

    @Implementation
    protected static PointF nativeWorld2screen(long handle, int x, int y, boolean nds) {
        return worldToScreen(state(handle), x, y);
    }

    @Implementation
    protected static boolean nativeIsPointVisible(long handle, int x, int y, boolean nds) {
        State s = state(handle);
        PointF p = worldToScreen(s, x, y);
        return s.viewport.contains((int) p.x, (int) p.y);
    }

    @Implementation
    protected static int nativeMeter2Pixel(long handle, int meter) {
        // one unit (1e-5 degree) is about 1.1 m
        return (int) Math.round(meter / 1.11 / unitsPerPixel(state(handle)));
    }

    @Implementation
    protected static boolean nativeIsInAnimation(long handle) {
        return false;
    }

    /** Changes inside an animation take effect at once; its end is reported on the next turn. */
    @Implementation
    protected static void nativeCommitAnimations(long handle, int duration, int type) {
        final State s = state(handle);
        Engine.main().post(new Runnable() {
            @Override
            public void run() {
                if (sStates.containsValue(s)) {
                    Engine.call(s.listener, "onCameraAnimationEnded");
                }
            }
        });
    }

    @Implementation
    protected static void nativeEnableTmc(long handle, boolean on) {
        state(handle).tmc = on;
    }

    @Implementation
    protected static boolean nativeIsTmcEnabled(long handle) {
        return state(handle).tmc;
    }

    @Implementation
    protected static void nativeAddAnnotation(long handle, @ClassName("com.ellaza.map.Annotation") Object ann,
            long annHandle) {
        state(handle).annotations.add(annHandle);
    }

    @Implementation
    protected static void nativeRemoveAnnotation(long handle, @ClassName("com.ellaza.map.Annotation") Object ann,
            long annHandle) {
        state(handle).annotations.remove(annHandle);
    }

    @Implementation
    protected static long[] nativeHitTestAnnotations(long handle, int x, int y) {
        State s = state(handle);
        List<Long> hits = new ArrayList<Long>();
        for (long a : s.annotations) {
            Point pos = Engine.sMarkPositions.get(a);
            if (pos != null) {
                PointF p = worldToScreen(s, pos.x, pos.y);
                if (Math.abs(p.x - x) <= HIT_PIXELS && Math.abs(p.y - y) <= HIT_PIXELS) {
                    hits.add(a);
                }
            }
        }
        long[] result = new long[hits.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = hits.get(i);
        }
        return result;
    }

    @Implementation
    protected static boolean nativeOnTouchDown(long handle, int num, int[] ids, int[] xs, int[] ys) {
        State s = state(handle);
        s.touchX = xs[0];
        s.touchY = ys[0];
        return false;
    }

    /** A one-finger drag keeps the map point under the finger. */
    @Implementation
    protected static void nativeOnTouchMove(long handle, int num, int[] ids, int[] xs, int[] ys) {
        State s = state(handle);
        if (num == 1) {
            nativePan(handle, xs[0] - s.touchX, ys[0] - s.touchY);
        }
        s.touchX = xs[0];
        s.touchY = ys[0];
    }

    /**
     * A click on an annotation reports it; else a click on a POI of the map data (EngineData, the
     * nearest within the click's reach) reports onPoiClicked with its name and point.
     */
    @Implementation
    protected static void nativeOnTouchClicked(long handle, int x, int y) {
        State s = state(handle);
        long[] hits = nativeHitTestAnnotations(handle, x, y);
        if (hits.length > 0) {
            Engine.call(s.listener, "onAnnotationClicked", hits[hits.length - 1], 1);
            return;
        }
        Point p = screenToWorld(s, x, y);
        EngineData.Poi poi = EngineData.nearest(p.x, p.y, (int) (HIT_PIXELS * unitsPerPixel(s) * 1.11));
        if (poi != null) {
            Engine.call(s.listener, "onPoiClicked", poi.name, poi.x, poi.y);
        }
    }

    @Implementation
    protected static void nativeAddOverlay(long handle, @ClassName("com.ellaza.map.Overlay") Object overlay,
            long overlayHandle) {
        state(handle).overlays.add(overlayHandle);
    }

    @Implementation
    protected static void nativeRemoveOverlay(long handle, @ClassName("com.ellaza.map.Overlay") Object overlay,
            long overlayHandle) {
        state(handle).overlays.remove(overlayHandle);
    }

    @Resetter
    public static void reset() {
        sStates.clear();
    }
}
