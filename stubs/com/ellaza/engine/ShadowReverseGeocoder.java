// Stand-in for the map engine's reverse geocoder (the natives of com.ellaza.poiquery.ReverseGeocoder
// in libmapbar_navicore): a Robolectric shadow. Start answers, on the main looper, started and then
// the nearest POI of navi_data.txt (within MAX_METRES) with its address and regions; none near gives
// failed/noResult. With the offline preference (2) the city's offline data must be installed
// (ShadowDatastore), otherwise it fails with noData; the other preferences stand for the engine's
// online service and need no data.
package com.ellaza.engine;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.poiquery.ReverseGeocoder;
import com.ellaza.poiquery.ReverseGeocoderDetail;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReverseGeocoder.class)
public class ShadowReverseGeocoder {

    public static final int MAX_METRES = 3000;
    private static final int PREFERENCE_OFFLINE = 2;
    private static final String HANDLER = "com.ellaza.poiquery.ReverseGeocoder$InternalEventHandler";

    private static final class State {
        Object handler;
        int preference;
        int request;
    }

    private static final Map<Long, State> sStates = new HashMap<Long, State>();
    private static long sNextHandle = 1;

    private static State state(long handle) {
        synchronized (sStates) {
            State s = sStates.get(handle);
            return s != null ? s : new State();
        }
    }

    @Implementation
    protected static long nativeAlloc(@ClassName(HANDLER) Object handler) {
        synchronized (sStates) {
            State s = new State();
            s.handler = handler;
            long handle = sNextHandle++;
            sStates.put(handle, s);
            return handle;
        }
    }

    @Implementation
    protected static void nativeDestory(long handle) {
        synchronized (sStates) {
            sStates.remove(handle);
        }
    }

    @Implementation
    protected static void nativeSetDataPreference(long handle, int preference) {
        state(handle).preference = preference;
    }

    @Implementation
    protected static int nativeGetDataPreference(long handle) {
        return state(handle).preference;
    }

    @Implementation
    protected static void nativeCancel(long handle) {
        State s = state(handle);
        if (s.request > 0) {
            s.request++;
            post(s, s.request, ReverseGeocoder.Error.none, ReverseGeocoder.Event.canceled, null);
        }
    }

    @Implementation
    protected static boolean nativeStart(long handle, int x, int y) {
        State s = state(handle);
        if (s.handler == null) {
            return false;
        }
        int request = ++s.request;
        post(s, request, ReverseGeocoder.Error.none, ReverseGeocoder.Event.started, null);
        EngineData.Region city = EngineData.regionAt(x, y, 2);
        if (s.preference == PREFERENCE_OFFLINE && (city == null || !EngineData.dataInstalled(city.adcode))) {
            post(s, request, ReverseGeocoder.Error.noData, ReverseGeocoder.Event.failed, null);
            return true;
        }
        EngineData.Poi p = EngineData.nearest(x, y, MAX_METRES);
        if (p == null) {
            post(s, request, ReverseGeocoder.Error.noResult, ReverseGeocoder.Event.failed, null);
            return true;
        }
        EngineData.Region district = EngineData.region(p.adcode);
        EngineData.Region pcity = EngineData.cityOf(district);
        EngineData.Region province = pcity == null ? null : EngineData.region(pcity.parent);
        ReverseGeocoderDetail detail = new ReverseGeocoderDetail(p.name, p.address, EngineData.distance(x, y, p.x, p.y),
                p.x, p.y, province == null ? (pcity == null ? null : pcity.name) : province.name,
                pcity == null ? null : pcity.name, district == null || district == pcity ? null : district.name,
                String.valueOf(p.adcode), p.address);
        post(s, request, ReverseGeocoder.Error.none, ReverseGeocoder.Event.succeeded, detail);
        return true;
    }

    /** Delivers an event on the main looper unless a later start or a cancel replaced the request. */
    private static void post(final State s, final int request, final int error, final int event,
            final ReverseGeocoderDetail detail) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request != s.request && event != ReverseGeocoder.Event.canceled) {
                    return;
                }
                try {
                    Method m = s.handler.getClass().getMethod("onReverseGeoRequest", int.class, int.class,
                            ReverseGeocoderDetail.class);
                    m.setAccessible(true);
                    m.invoke(s.handler, error, event, detail);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
