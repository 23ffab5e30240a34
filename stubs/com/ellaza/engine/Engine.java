// Part of the stand-in for the native map engine (libmapbar_navicore): what the engine's shadows
// share. Handles of engine objects, the positions of placed marks, distances between map points
// (degrees x 1e5), calls into the Java callbacks the engine was given (private interfaces, reached
// by name as the engine does) and the engine's own thread for blocking callbacks (voice). Its state
// lives as long as the JVM, like the engine's in an app process: a test that starts the app afresh
// calls Engine.resetAll() first.
package com.ellaza.engine;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Engine {
    private static final double EARTH_RADIUS = 6371000.0;

    private static long sNextHandle = 1;
    /** Position of each placed mark (annotations, overlays) by handle. */
    static final Map<Long, Point> sMarkPositions = new ConcurrentHashMap<Long, Point>();
    private static Handler sMainHandler;
    private static ExecutorService sWorker;

    private Engine() {
    }

    static synchronized long newHandle() {
        return sNextHandle++;
    }

    static synchronized Handler main() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /** The engine's worker thread: callbacks that block (voice) run there, one after another. */
    static synchronized ExecutorService worker() {
        if (sWorker == null) {
            sWorker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "navicore-worker");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return sWorker;
    }

    /** Forgets every engine object and the navigation session (also NaviSession's own init). */
    public static void resetAll() {
        ShadowMapRenderer.reset();
        ShadowAnnotation.reset();
        ShadowRoutePlan.reset();
        ShadowRouteBase.reset();
        ShadowNaviSession.reset();
        ShadowAuth.reset();
        ShadowGpsTracker.reset();
    }

    static synchronized void reset() {
        sMarkPositions.clear();
        if (sWorker != null) {
            sWorker.shutdownNow();
            sWorker = null;
        }
        if (sMainHandler != null) {
            sMainHandler.removeCallbacksAndMessages(null);
            sMainHandler = null;
        }
    }

    /** Great-circle distance in metres between two map points. */
    static int distance(int x1, int y1, int x2, int y2) {
        double lat1 = Math.toRadians(y1 / 1e5);
        double lat2 = Math.toRadians(y2 / 1e5);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians((x2 - x1) / 1e5);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a))));
    }

    /** Heading in degrees clockwise from north, from the first point to the second. */
    static int angle(int x1, int y1, int x2, int y2) {
        double lat1 = Math.toRadians(y1 / 1e5);
        double lat2 = Math.toRadians(y2 / 1e5);
        double dLon = Math.toRadians((x2 - x1) / 1e5);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (int) Math.round((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }

    /** Calls a method of a callback object the engine was handed, by name. */
    static Object call(Object target, String name, Object... args) {
        if (target == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                for (Method m : i.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                        try {
                            m.setAccessible(true);
                            return m.invoke(target, args);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(name, e.getCause() != null ? e.getCause() : e);
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException("no callback " + name + " on " + target);
    }
}
