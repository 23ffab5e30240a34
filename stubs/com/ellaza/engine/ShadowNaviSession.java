// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.navi.NaviSession.
// Planning: startRoute reports routeStarted, then on a later turn routeComplete with the straight
// route through the plan's points (ShadowRouteBase), or routeFailed with RoutePlan.ErrorCode:
// incomplete (fewer than two points), noRoadAround{Start,End,Via}Point (a point outside China's
// extent), or a too-near code (two consecutive points under 50 m apart). A GPS fix with no route
// taken reports the car's bare position (newNaviData). Guidance along a taken
// route moves the car by simulation (every simulation interval, at the rule's speed) or by fed
// GPS fixes (projected onto the route; a fix over 100 m off it plans again from there:
// rerouteComplete). Each step reports newNaviData; 300 m before a manoeuvre point the lanes
// (laneShow, LaneModel) and the junction (expandViewShow, the point) are shown and the voice
// prompts it, and hidden after it; a waypoint passed reports arrivedWaypoint, the end (within
// 20 m) arrivedDestination (and simNaviEnd for a simulation). Voice goes to the TTS callback of
// ShadowTTSManager on the engine's worker thread, between soundBegin and soundEnd. All events
// come on the main looper.
package com.ellaza.engine;

import android.graphics.Point;

import com.ellaza.navi.LaneModel;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RoutePlan;
import com.ellaza.navi.RouterErrorInfo;
import com.ellaza.mapdal.PoiFavorite;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NaviSession.class)
public class ShadowNaviSession {
    /** Planning takes this long. */
    static final int ROUTE_MS = 300;
    /** Consecutive points closer than this cannot be routed. */
    static final int TOO_NEAR_M = 50;
    /** Lanes, junction and prompt come this far before a manoeuvre point. */
    static final int PROMPT_M = 300;
    /** The destination counts as reached this close to it. */
    static final int ARRIVE_M = 20;
    /** A fix farther than this from the route leaves it: the route is planned again from there. */
    static final int OFF_ROUTE_M = 100;

    private static NaviSession.EventHandler sHandler;
    private static int sSimInterval = 1000;
    private static int sGuidanceMode = 2;
    private static boolean sSound = true;
    private static Runnable sPendingRoute;
    /** The route guided along, 0 for none. */
    private static long sRoute;
    private static int sTravelled;
    private static int sLeg;
    private static boolean sPrompted;
    private static boolean sSimulating;
    private static boolean sPaused;
    private static Runnable sSimStep;
    /** Distance driven by the simulation, in metres with their fractions. */
    private static double sSimDistance;
    /** The car's heading from the last fix that had one. */
    private static int sCarOri;

    @Implementation
    protected static void nativeInit(NaviSession.EventHandler handler, boolean autoTakeRoute,
            boolean enableOnlineJunctionView, int modules, boolean useNaviCoreGPS) {
        sHandler = handler;
    }

    private static void event(final int type, final Object data) {
        Engine.main().post(new Runnable() {
            @Override
            public void run() {
                if (sHandler != null) {
                    sHandler.onNaviSessionEvent(type, data);
                }
            }
        });
    }

    @Implementation
    protected static void nativeSetSimulationInterval(int interval) {
        if (interval > 0) {
            sSimInterval = interval;
        }
    }

    @Implementation
    protected static void nativeSetGuidanceMode(int mode) {
        sGuidanceMode = mode;
    }

    @Implementation
    protected static void nativeEnableSound(boolean enable) {
        sSound = enable;
    }

    @Implementation
    protected static boolean nativeIsSoundEnabled() {
        return sSound;
    }

    private static boolean inChina(Point p) {
        return p.x >= 7300000 && p.x <= 13600000 && p.y >= 300000 && p.y <= 5400000;
    }

    /** RoutePlan.ErrorCode for the points, none when they can be routed. */
    static int check(List<PoiFavorite> d) {
        int n = d.size();
        if (n < 2) {
            return RoutePlan.ErrorCode.incomplete;
        }
        for (int i = 0; i < n; i++) {
            if (!inChina(d.get(i).pos)) {
                return i == 0 ? RoutePlan.ErrorCode.noRoadAroundStartPoint
                        : i == n - 1 ? RoutePlan.ErrorCode.noRoadAroundEndPoint
                                : RoutePlan.ErrorCode.noRoadAroundViaPoint;
            }
        }
        for (int i = 0; i < n - 1; i++) {
            Point a = d.get(i).pos;
            Point b = d.get(i + 1).pos;
            if (Engine.distance(a.x, a.y, b.x, b.y) < TOO_NEAR_M) {
                boolean start = i == 0;
                boolean end = i + 1 == n - 1;
                return start && end ? RoutePlan.ErrorCode.startEndTooNear
                        : start ? RoutePlan.ErrorCode.startViaTooNear
                                : end ? RoutePlan.ErrorCode.viaEndTooNear : RoutePlan.ErrorCode.viaViaTooNear;
            }
        }
        return RoutePlan.ErrorCode.none;
    }

    @Implementation
    protected static void nativeStartRoute(long planHandle, int routeNumber) {
        final ShadowRoutePlan.Plan plan = ShadowRoutePlan.plan(planHandle).copy();
        event(NaviSession.NaviEvent.routeStarted, null);
        sPendingRoute = new Runnable() {
            @Override
            public void run() {
                sPendingRoute = null;
                int error = check(plan.destinations);
                if (error != RoutePlan.ErrorCode.none) {
                    sHandler.onNaviSessionEvent(NaviSession.NaviEvent.routeFailed,
                            new RouterErrorInfo(error, "route failed: " + error));
                } else {
                    long handle = ShadowRouteBase.create(plan.destinations, plan.rule);
                    sHandler.onNaviSessionEvent(NaviSession.NaviEvent.routeComplete,
                            new RouteBase[] {new RouteBase(handle)});
                }
            }
        };
        Engine.main().postDelayed(sPendingRoute, ROUTE_MS);
    }

    @Implementation
    protected static boolean nativeIsRouting() {
        return sPendingRoute != null;
    }

    @Implementation
    protected static void nativeCancelRouting() {
        if (sPendingRoute != null) {
            Engine.main().removeCallbacks(sPendingRoute);
            sPendingRoute = null;
            event(NaviSession.NaviEvent.routeCancelled, null);
        }
    }

    @Implementation
    protected static void nativeTakeRoute(long routeHandle) {
        stopSimulation();
        sRoute = routeHandle;
        sTravelled = 0;
        sLeg = 0;
        sPrompted = false;
        sPaused = false;
        ShadowRouteBase.Route r = ShadowRouteBase.route(routeHandle);
        speak("开始导航，全程" + Math.round(r.length / 100.0) / 10.0 + "公里");
    }

    @Implementation
    protected static void nativeRemoveRoute() {
        stopSimulation();
        if (sRoute != 0 && sPrompted) {
            event(NaviSession.NaviEvent.laneHide, null);
            event(NaviSession.NaviEvent.expandViewHide, null);
        }
        sRoute = 0;
        sPrompted = false;
    }

    @Implementation
    protected static void nativePauseNavi() {
        sPaused = true;
    }

    @Implementation
    protected static void nativeResumeNavi() {
        sPaused = false;
    }

    @Implementation
    protected static boolean nativeIsNaviPaused() {
        return sPaused;
    }

    @Implementation
    protected static void nativeStartSimulation() {
        if (sRoute == 0 || sSimulating) {
            return;
        }
        sSimulating = true;
        sSimDistance = sTravelled;
        event(NaviSession.NaviEvent.simNaviBegin, null);
        sSimStep = new Runnable() {
            @Override
            public void run() {
                if (!sSimulating || sRoute == 0) {
                    return;
                }
                if (!sPaused) {
                    ShadowRouteBase.Route r = ShadowRouteBase.route(sRoute);
                    sSimDistance = Math.min(r.length, sSimDistance + r.speed() * sSimInterval / 1000.0);
                    advance((int) sSimDistance, (int) Math.round(r.speed()));
                }
                if (sSimulating) {
                    Engine.main().postDelayed(this, sSimInterval);
                }
            }
        };
        Engine.main().postDelayed(sSimStep, sSimInterval);
    }

    @Implementation
    protected static void nativePauseSimulation() {
        sPaused = true;
    }

    @Implementation
    protected static void nativeEndSimulation() {
        if (sSimulating) {
            stopSimulation();
            event(NaviSession.NaviEvent.simNaviEnd, null);
        }
    }

    @Implementation
    protected static boolean nativeIsInSimulation() {
        return sSimulating;
    }

    private static void stopSimulation() {
        sSimulating = false;
        if (sSimStep != null) {
            Engine.main().removeCallbacks(sSimStep);
            sSimStep = null;
        }
    }

    /** Point at the given distance along the route. */
    static Point pointAt(ShadowRouteBase.Route r, int distance) {
        int start = 0;
        for (int i = 0; i < r.legLengths.length; i++) {
            int len = r.legLengths[i];
            if (distance <= start + len || i == r.legLengths.length - 1) {
                double f = len == 0 ? 1 : Math.max(0, Math.min(1, (distance - start) / (double) len));
                Point a = r.points[i];
                Point b = r.points[i + 1];
                return new Point((int) Math.round(a.x + (b.x - a.x) * f), (int) Math.round(a.y + (b.y - a.y) * f));
            }
            start += len;
        }
        return new Point(r.points[0]);
    }

    /** Moves the car to the distance along the route and reports what follows from it. */
    static void advance(int travelled, int speed) {
        ShadowRouteBase.Route r = ShadowRouteBase.route(sRoute);
        sTravelled = travelled;
        int last = r.legLengths.length - 1;
        while (sLeg < last && sTravelled >= r.legEnd(sLeg)) {
            closePrompt();
            event(NaviSession.NaviEvent.arrivedWaypoint, sLeg);
            speak("已到达途经点" + r.names[sLeg + 1]);
            sLeg++;
        }
        Point car = pointAt(r, sTravelled);
        Point a = r.points[sLeg];
        Point b = r.points[sLeg + 1];
        int toTurn = Math.max(0, r.legEnd(sLeg) - sTravelled);
        String next = r.names[sLeg + 1].isEmpty() ? (sLeg == last ? "目的地" : "途经点") : r.names[sLeg + 1];
        event(NaviSession.NaviEvent.newNaviData, new NaviSessionData(car.x, car.y, Engine.angle(a.x, a.y, b.x, b.y),
                speed, "", next, r.turnIcon(sLeg), toTurn, r.legLengths[sLeg], r.length, sTravelled));
        if (!sPrompted && toTurn <= PROMPT_M && toTurn > 0) {
            sPrompted = true;
            event(NaviSession.NaviEvent.laneShow, lanes(r.turnIcon(sLeg)));
            event(NaviSession.NaviEvent.expandViewShow, new Point(b));
            speak("前方" + toTurn + "米" + say(r.turnIcon(sLeg), next));
        }
        if (r.length - sTravelled <= ARRIVE_M) {
            closePrompt();
            event(NaviSession.NaviEvent.arrivedDestination, null);
            speak("已到达目的地，本次导航结束");
            if (sSimulating) {
                // Stops in turn with the events above, whose handlers still see the simulation.
                Engine.main().post(new Runnable() {
                    @Override
                    public void run() {
                        stopSimulation();
                    }
                });
                event(NaviSession.NaviEvent.simNaviEnd, null);
            }
        }
    }

    private static void closePrompt() {
        if (sPrompted) {
            sPrompted = false;
            event(NaviSession.NaviEvent.laneHide, null);
            event(NaviSession.NaviEvent.expandViewHide, null);
        }
    }

    private static String say(int icon, String next) {
        switch (icon) {
            case ShadowRouteBase.ICON_LEFT:
                return "左转";
            case ShadowRouteBase.ICON_RIGHT:
                return "右转";
            case ShadowRouteBase.ICON_DESTINATION:
                return "到达目的地";
            default:
                return "直行，经过" + next;
        }
    }

    /** Three lanes: the left one for a left turn, the right one for a right turn, else the middle. */
    static LaneModel lanes(int icon) {
        int take = icon == ShadowRouteBase.ICON_LEFT ? 0 : icon == ShadowRouteBase.ICON_RIGHT ? 2 : 1;
        boolean[] recommended = new boolean[3];
        recommended[take] = true;
        return new LaneModel(3, new int[] {ShadowRouteBase.ICON_LEFT, ShadowRouteBase.ICON_STRAIGHT,
                ShadowRouteBase.ICON_RIGHT}, recommended);
    }

    /**
     * A GPS fix: with no route, the car's position; while guiding (not simulating), projected onto
     * the route, or planned again from it.
     */
    static void onFix(int x, int y, float speedKmh, float ori) {
        if (ori >= 0) {
            sCarOri = Math.round(ori);
        }
        if (sRoute == 0) {
            event(NaviSession.NaviEvent.newNaviData, new NaviSessionData(x, y, sCarOri,
                    Math.round(speedKmh / 3.6f), "", "", 0, 0, 0, 0, 0));
            return;
        }
        if (sSimulating || sPaused) {
            return;
        }
        ShadowRouteBase.Route r = ShadowRouteBase.route(sRoute);
        int best = -1;
        int bestOff = Integer.MAX_VALUE;
        for (int d = sTravelled; d < r.length + 10; d += 10) {
            Point p = pointAt(r, Math.min(d, r.length));
            int off = Engine.distance(p.x, p.y, x, y);
            if (off < bestOff) {
                bestOff = off;
                best = Math.min(d, r.length);
            }
        }
        if (bestOff > OFF_ROUTE_M) {
            List<PoiFavorite> rest = new java.util.ArrayList<PoiFavorite>();
            rest.add(new PoiFavorite(new Point(x, y)));
            for (int i = sLeg + 1; i < r.points.length; i++) {
                PoiFavorite f = new PoiFavorite(r.points[i]);
                f.name = r.names[i];
                rest.add(f);
            }
            if (check(rest) == RoutePlan.ErrorCode.none) {
                long handle = ShadowRouteBase.create(rest, r.rule);
                sRoute = handle;
                sTravelled = 0;
                sLeg = 0;
                sPrompted = false;
                event(NaviSession.NaviEvent.rerouteComplete, new RouteBase(handle));
                speak("您已偏离路线，已为您重新规划路线");
            }
            return;
        }
        advance(Math.max(sTravelled, best), Math.round(speedKmh / 3.6f));
    }

    /** Seconds left on the guided route at its rule's speed, 0 without one. */
    static int remainingSeconds() {
        if (sRoute == 0) {
            return 0;
        }
        ShadowRouteBase.Route r = ShadowRouteBase.route(sRoute);
        return (int) Math.round((r.length - sTravelled) / r.speed());
    }

    private static void speak(String text) {
        if (sSound && sGuidanceMode != 0) {
            event(NaviSession.NaviEvent.soundBegin, null);
            ShadowTTSManager.play(text, new Runnable() {
                @Override
                public void run() {
                    event(NaviSession.NaviEvent.soundEnd, null);
                }
            });
        }
    }

    /** Also forgets NaviSession's own init, so the next test's map initialises it again. */
    @Resetter
    public static void reset() {
        try {
            NaviSession session = NaviSession.getInstance();
            for (String name : new String[] {"mInited", "mEventHandler", "mRoute"}) {
                java.lang.reflect.Field f = NaviSession.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(session, name.equals("mInited") ? (Object) Boolean.FALSE : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        sHandler = null;
        sSimInterval = 1000;
        sGuidanceMode = 2;
        sSound = true;
        sPendingRoute = null;
        sRoute = 0;
        sTravelled = 0;
        sLeg = 0;
        sPrompted = false;
        sSimulating = false;
        sPaused = false;
        sSimStep = null;
        sCarOri = 0;
    }
}
