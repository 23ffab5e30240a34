// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.map.RouteOverlay,
// the drawn line of a route: a handle. Nothing is drawn.
package com.ellaza.engine;

import com.ellaza.map.RouteOverlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RouteOverlay.class)
public class ShadowRouteOverlay {

    @Implementation
    protected static long nativeCreate(long routeBase) {
        return Engine.newHandle();
    }

    @Implementation
    protected static boolean nativeSelectStyleClass(long handle, String styleClass) {
        return true;
    }
}
