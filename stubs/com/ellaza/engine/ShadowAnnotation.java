// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.map.Annotation.
// An annotation is a handle with its position and icon.
package com.ellaza.engine;

import android.graphics.Point;

import com.ellaza.map.Annotation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Annotation.class)
public class ShadowAnnotation {
    static final Map<Long, Integer> sIcons = new ConcurrentHashMap<Long, Integer>();

    @Implementation
    protected static long nativeCreate(int zLevel, int x, int y, int iconId, float pivotX, float pivotY) {
        long handle = Engine.newHandle();
        Engine.sMarkPositions.put(handle, new Point(x, y));
        sIcons.put(handle, iconId);
        return handle;
    }

    @Implementation
    protected static void nativeSetIcon(long handle, int iconId, float pivotX, float pivotY) {
        sIcons.put(handle, iconId);
    }

    @Implementation
    protected static void nativeDestroy(long handle) {
        sIcons.remove(handle);
        Engine.sMarkPositions.remove(handle);
    }

    @Resetter
    public static void reset() {
        sIcons.clear();
        Engine.reset();
    }
}
