// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.mapdal.Auth, the
// engine's data licence. It stays in force and refuses: no key and no licence file is accepted.
package com.ellaza.engine;

import com.ellaza.mapdal.Auth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Auth.class)
public class ShadowAuth {
    private static int sMode;

    @Implementation
    protected static void nativeEnable(int mode) {
        sMode = mode;
    }

    @Implementation
    protected static int nativeIsEnabled() {
        return sMode;
    }

    @Implementation
    protected static boolean nativeInit(String key, String deviceId) {
        return false;
    }

    @Implementation
    protected static boolean nativeReloadLicense(String fileName) {
        return false;
    }

    @Resetter
    public static void reset() {
        sMode = 0;
    }
}
