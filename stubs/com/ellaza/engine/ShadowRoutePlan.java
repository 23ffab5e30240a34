// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.navi.RoutePlan.
// A plan is a handle with its destination list (index 0 is the start, then waypoints, the last is
// the end), rule, traffic and avoid flags.
package com.ellaza.engine;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.RoutePlan;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(RoutePlan.class)
public class ShadowRoutePlan {
    /** Start, at most three waypoints, end. */
    static final int MAX_DESTINATIONS = 5;

    static final class Plan {
        final List<PoiFavorite> destinations = new ArrayList<PoiFavorite>();
        int rule;
        boolean useTmc;
        int avoid;

        Plan copy() {
            Plan p = new Plan();
            for (PoiFavorite f : destinations) {
                p.destinations.add(copyOf(f));
            }
            p.rule = rule;
            p.useTmc = useTmc;
            p.avoid = avoid;
            return p;
        }
    }

    static final Map<Long, Plan> sPlans = new ConcurrentHashMap<Long, Plan>();

    static Plan plan(long handle) {
        Plan p = sPlans.get(handle);
        if (p == null) {
            throw new IllegalStateException("no route plan " + handle);
        }
        return p;
    }

    static PoiFavorite copyOf(PoiFavorite f) {
        return new PoiFavorite(f.type, f.pos.x, f.pos.y, f.displayPos.x, f.displayPos.y, f.poiId, f.childPoiNum,
                f.name, f.address, f.phoneNumber, f.regionName, f.typeName);
    }

    @Implementation
    protected static long nativeCreate() {
        long handle = Engine.newHandle();
        sPlans.put(handle, new Plan());
        return handle;
    }

    @Implementation
    protected static long nativeCopy(long src) {
        long handle = Engine.newHandle();
        sPlans.put(handle, plan(src).copy());
        return handle;
    }

    @Implementation
    protected static void nativeCleanup(long handle) {
        sPlans.remove(handle);
    }

    @Implementation
    protected static void nativeSetRule(long handle, int rule) {
        plan(handle).rule = rule;
    }

    @Implementation
    protected static int nativeGetRule(long handle) {
        return plan(handle).rule;
    }

    @Implementation
    protected static void nativeSetUseTmc(long handle, boolean use) {
        plan(handle).useTmc = use;
    }

    @Implementation
    protected static boolean nativeGetUseTmc(long handle) {
        return plan(handle).useTmc;
    }

    @Implementation
    protected static void nativeSetAvoidRoadType(long handle, int avoid) {
        plan(handle).avoid = avoid;
    }

    @Implementation
    protected static int nativeGetAvoidRoadType(long handle) {
        return plan(handle).avoid;
    }

    @Implementation
    protected static int nativeGetDestinationNum(long handle) {
        return plan(handle).destinations.size();
    }

    @Implementation
    protected static PoiFavorite nativeGetDestination(long handle, int index) {
        List<PoiFavorite> d = plan(handle).destinations;
        return index >= 0 && index < d.size() ? copyOf(d.get(index)) : null;
    }

    @Implementation
    protected static void nativeSetDestination(long handle, int index, int type, int posX, int posY,
            int displayPosX, int displayPosY, long poiId, int childPoiNum, String name, String address,
            String phoneNumber, String regionName, String typeName) {
        List<PoiFavorite> d = plan(handle).destinations;
        if (index >= 0 && index < d.size()) {
            d.set(index, new PoiFavorite(type, posX, posY, displayPosX, displayPosY, poiId, childPoiNum, name,
                    address, phoneNumber, regionName, typeName));
        }
    }

    @Implementation
    protected static void nativeInsertDestination(long handle, int index, int type, int posX, int posY,
            int displayPosX, int displayPosY, long poiId, int childPoiNum, String name, String address,
            String phoneNumber, String regionName, String typeName) {
        List<PoiFavorite> d = plan(handle).destinations;
        if (index >= 0 && index <= d.size() && d.size() < MAX_DESTINATIONS) {
            d.add(index, new PoiFavorite(type, posX, posY, displayPosX, displayPosY, poiId, childPoiNum, name,
                    address, phoneNumber, regionName, typeName));
        }
    }

    @Implementation
    protected static void nativeRemoveDestination(long handle, int index) {
        List<PoiFavorite> d = plan(handle).destinations;
        if (index >= 0 && index < d.size()) {
            d.remove(index);
        }
    }

    @Implementation
    protected static void nativeClearDestination(long handle) {
        plan(handle).destinations.clear();
    }

    @Resetter
    public static void reset() {
        sPlans.clear();
    }
}
