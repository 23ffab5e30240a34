// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.mapdal.GpsTracker
// and of its fix feed com.ellaza.mapdal.GPSManager. A fix handed to the engine goes to the
// navigation session (ShadowNaviSession: the car's position, guided along a taken route or not);
// the first fix from GPS reports GPSEvent.connected to the registered listener.
package com.ellaza.engine;

import com.ellaza.mapdal.GpsTracker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GpsTracker.class)
public class ShadowGpsTracker {
    private static GpsTracker.GPSEventHandler sListener;
    private static boolean sConnected;

    @Implementation
    protected static void nativeRegisterGpsTrackerListener(GpsTracker.GPSEventHandler handler, Object ext) {
        sListener = handler;
    }

    @Implementation
    protected static void nativeUnregisterGpsTrackerListener() {
        sListener = null;
    }

    /** GPSManager.nativeUpdateGpsInfo: a fix (map point, km/h, degrees or -1). */
    static void onFix(boolean fromGps, int x, int y, float speedKmh, float ori) {
        if (fromGps && !sConnected) {
            sConnected = true;
            final GpsTracker.GPSEventHandler listener = sListener;
            if (listener != null) {
                Engine.main().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGPSEvent(GpsTracker.GPSEvent.connected, null);
                    }
                });
            }
        }
        ShadowNaviSession.onFix(x, y, speedKmh, ori);
    }

    @Resetter
    public static void reset() {
        sListener = null;
        sConnected = false;
    }

    /** The fix feed, com.ellaza.mapdal.GPSManager (package-private). */
    @Implements(className = "com.ellaza.mapdal.GPSManager")
    public static class ShadowGPSManager {

        @Implementation
        protected static void nativeUpdateGpsInfo(boolean fromGps, int x, int y, float altitude, float speed,
                float ori, float accuracy, long time) {
            onFix(fromGps, x, y, speed, ori);
        }
    }
}
