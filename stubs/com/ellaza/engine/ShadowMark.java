// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.map.Mark, the
// position of a placed map object, kept per handle.
package com.ellaza.engine;

import android.graphics.Point;

import com.ellaza.map.Mark;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Mark.class)
public class ShadowMark {

    @Implementation
    protected static void nativeSetPosition(long handle, int x, int y) {
        Engine.sMarkPositions.put(handle, new Point(x, y));
    }

    @Implementation
    protected static Point nativeGetPosition(long handle) {
        Point p = Engine.sMarkPositions.get(handle);
        return p == null ? null : new Point(p);
    }
}
