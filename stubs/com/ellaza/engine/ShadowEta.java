// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.navi.Eta, the
// time left on the route being guided along (ShadowNaviSession).
package com.ellaza.engine;

import com.ellaza.navi.Eta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Eta.class)
public class ShadowEta {

    @Implementation
    protected static long nativeAlloc() {
        return Engine.newHandle();
    }

    @Implementation
    protected static int nativeGetRemainingTime(long handle) {
        return ShadowNaviSession.remainingSeconds();
    }
}
