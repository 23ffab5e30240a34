// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.navi.RouteBase.
// A route (made by ShadowNaviSession) is the straight line through its plan's points: one
// manoeuvre per leg, its length the sum of the legs' great-circle lengths, its time that length at
// the rule's speed (walking 5 km/h, driving 50 km/h).
package com.ellaza.engine;

import android.graphics.Point;
import android.graphics.Rect;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.navi.RoutePlan;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(RouteBase.class)
public class ShadowRouteBase {
    /** Manoeuvre icons: go straight, turn left, turn right, waypoint, destination. */
    static final int ICON_STRAIGHT = 1;
    static final int ICON_LEFT = 2;
    static final int ICON_RIGHT = 3;
    static final int ICON_DESTINATION = 15;

    static final class Route {
        Point[] points;
        String[] names;
        int[] legLengths;
        int length;
        int rule;

        /** Metres per second at the route's rule. */
        double speed() {
            return rule == RoutePlan.Rule.walk ? 5 / 3.6 : 50 / 3.6;
        }

        int time() {
            return (int) Math.round(length / speed());
        }

        /** Distance from the start to the end of leg i. */
        int legEnd(int i) {
            int d = 0;
            for (int k = 0; k <= i; k++) {
                d += legLengths[k];
            }
            return d;
        }

        /** Icon of the manoeuvre at the end of leg i: the turn onto the next leg, or arrival. */
        int turnIcon(int i) {
            if (i == legLengths.length - 1) {
                return ICON_DESTINATION;
            }
            int a = Engine.angle(points[i].x, points[i].y, points[i + 1].x, points[i + 1].y);
            int b = Engine.angle(points[i + 1].x, points[i + 1].y, points[i + 2].x, points[i + 2].y);
            int turn = ((b - a) % 360 + 540) % 360 - 180;
            return turn < -30 ? ICON_LEFT : turn > 30 ? ICON_RIGHT : ICON_STRAIGHT;
        }
    }

    static final Map<Long, Route> sRoutes = new ConcurrentHashMap<Long, Route>();

    /** Makes the route through the plan's points; the caller has checked there are two or more. */
    static long create(List<PoiFavorite> destinations, int rule) {
        Route r = new Route();
        int n = destinations.size();
        r.points = new Point[n];
        r.names = new String[n];
        r.legLengths = new int[n - 1];
        for (int i = 0; i < n; i++) {
            r.points[i] = new Point(destinations.get(i).pos);
            r.names[i] = destinations.get(i).name == null ? "" : destinations.get(i).name;
        }
        for (int i = 0; i < n - 1; i++) {
            r.legLengths[i] = Engine.distance(r.points[i].x, r.points[i].y, r.points[i + 1].x, r.points[i + 1].y);
            r.length += r.legLengths[i];
        }
        r.rule = rule;
        long handle = Engine.newHandle();
        sRoutes.put(handle, r);
        return handle;
    }

    static Route route(long handle) {
        Route r = sRoutes.get(handle);
        if (r == null) {
            throw new IllegalStateException("no route " + handle);
        }
        return r;
    }

    @Implementation
    protected static void nativeAddRef(long handle) {
    }

    @Implementation
    protected static void nativeRelease(long handle) {
    }

    @Implementation
    protected static int nativeGetType(long handle) {
        return RouteBase.Type.offline;
    }

    @Implementation
    protected static int nativeGetLength(long handle) {
        return route(handle).length;
    }

    @Implementation
    protected static int nativeGetEstimatedTime(long handle) {
        return route(handle).time();
    }

    @Implementation
    protected static Rect nativeGetBoundingBox(long handle) {
        Point[] p = route(handle).points;
        Rect box = new Rect(p[0].x, p[0].y, p[0].x, p[0].y);
        for (Point q : p) {
            box.union(q.x, q.y);
        }
        return box;
    }

    @Implementation
    protected static Point nativeGetFirstShapePoint(long handle) {
        return new Point(route(handle).points[0]);
    }

    @Implementation
    protected static Point nativeGetLastShapePoint(long handle) {
        Point[] p = route(handle).points;
        return new Point(p[p.length - 1]);
    }

    @Implementation
    protected static int nativeGetStartDirection(long handle) {
        Point[] p = route(handle).points;
        return Engine.angle(p[0].x, p[0].y, p[1].x, p[1].y);
    }

    @Implementation
    protected static int nativeGetDescriptionNumber(long handle) {
        return route(handle).legLengths.length;
    }

    @Implementation
    protected static RouteDescriptionItem nativeGetDescriptionItem(long handle, int index, int currentDistance) {
        Route r = route(handle);
        if (index < 0 || index >= r.legLengths.length) {
            return null;
        }
        Point end = r.points[index + 1];
        boolean last = index == r.legLengths.length - 1;
        String description = "直行" + r.legLengths[index] + "米" + (last ? "到达" : "到") + r.names[index + 1];
        int distance = currentDistance == RouteBase.NO_USE_CURRENT_DISTANCE ? r.legEnd(index)
                : r.legEnd(index) - currentDistance;
        return new RouteDescriptionItem(description, "", r.turnIcon(index), distance, r.legLengths[index], end.x,
                end.y);
    }

    @Implementation
    protected static int nativeGetCurrentIndexInDescriptions(long handle, int currentDistance) {
        Route r = route(handle);
        for (int i = 0; i < r.legLengths.length; i++) {
            if (currentDistance < r.legEnd(i)) {
                return i;
            }
        }
        return r.legLengths.length - 1;
    }

    @Implementation
    protected static String nativeGetDescription(long handle) {
        Route r = route(handle);
        return "全程" + (r.length / 100) / 10.0 + "公里，约" + (r.time() + 59) / 60 + "分钟";
    }

    @Implementation
    protected static int nativeGetSegmentNumber(long handle) {
        return route(handle).legLengths.length;
    }

    @Implementation
    protected static Point[] nativeGetSegmentFinePoints(long handle, int index) {
        Route r = route(handle);
        return new Point[] {new Point(r.points[index]), new Point(r.points[index + 1])};
    }

    @Implementation
    protected static int nativeGetSegmentLength(long handle, int index) {
        return route(handle).legLengths[index];
    }

    @Resetter
    public static void reset() {
        sRoutes.clear();
    }
}
