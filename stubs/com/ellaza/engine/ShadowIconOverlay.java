// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.map.IconOverlay
// (the car marker and other icons): a handle with its position and orientation. Nothing is drawn.
package com.ellaza.engine;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ellaza.map.IconOverlay;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IconOverlay.class)
public class ShadowIconOverlay {
    private static final Map<Long, Float> sAngles = new ConcurrentHashMap<Long, Float>();

    @Implementation
    protected static long nativeCreate(String imageFile, boolean highQuality) {
        return Engine.newHandle();
    }

    @Implementation
    protected static long nativeCreateWithBitmap(Bitmap bitmap, boolean highQuality) {
        return Engine.newHandle();
    }

    @Implementation
    protected static void nativeSetPosition(long handle, int x, int y) {
        Engine.sMarkPositions.put(handle, new Point(x, y));
    }

    @Implementation
    protected static Point nativeGetPosition(long handle) {
        Point p = Engine.sMarkPositions.get(handle);
        return p == null ? null : new Point(p);
    }

    @Implementation
    protected static void nativeSetOrientAngle(long handle, float angle) {
        sAngles.put(handle, angle);
    }

    @Implementation
    protected static float nativeGetOrientAngle(long handle) {
        Float a = sAngles.get(handle);
        return a == null ? 0f : a;
    }
}
