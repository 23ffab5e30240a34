// Stand-in for the map engine's offline POI search (the natives of com.ellaza.poiquery.PoiSearch in
// libmapbar_navicore): a Robolectric shadow. Each handle keeps its centre, keyword, city, page size
// and nearby flag; a search matches the keyword against the POIs of navi_data.txt (name, type,
// brand) in the city (or within the range around the centre when nearby is forced), nearest first,
// and reports Listener.onPoiSearch(5) on the main looper, as the engine does from its message loop.
// A keyword naming a region adds that region as a RegionPoiItem first. Results come in pages of the
// page size; loading the next page and going back report 5 again. An empty keyword reports 4.
package com.ellaza.engine;

import android.os.Handler;
import android.os.Looper;

import com.ellaza.poiquery.BaseItem;
import com.ellaza.poiquery.PoiItem;
import com.ellaza.poiquery.PoiSearch;
import com.ellaza.poiquery.RegionPoiItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PoiSearch.class)
public class ShadowPoiSearch {

    /** Range of a forced nearby search without a range, metres. */
    private static final int NEARBY_RANGE = 5000;
    /** The engine's error code for "no keyword". */
    private static final int ERROR_NO_KEYWORD = 3;

    private static final class State {
        int x = 11639750;
        int y = 3990850;
        String keyword;
        String city;
        int range;
        int pageSize = 10;
        boolean nearby;
        int preference;
        int error;
        PoiSearch.Listener listener;
        List<PoiItem> results = new ArrayList<PoiItem>();
        int page;
    }

    private static final Map<Long, State> sStates = new HashMap<Long, State>();
    private static long sNextHandle = 1;

    private static State state(long ptr) {
        synchronized (sStates) {
            State s = sStates.get(ptr);
            return s != null ? s : new State();
        }
    }

    @Implementation
    protected static long nativeCreate() {
        synchronized (sStates) {
            long handle = sNextHandle++;
            sStates.put(handle, new State());
            return handle;
        }
    }

    @Implementation
    protected static void nativeDestroy(long ptr) {
        synchronized (sStates) {
            sStates.remove(ptr);
        }
    }

    @Implementation
    protected static void nativeSetCenter(long ptr, int x, int y) {
        state(ptr).x = x;
        state(ptr).y = y;
    }

    @Implementation
    protected static void nativeSetKeyword(long ptr, String keyword) {
        state(ptr).keyword = keyword;
    }

    @Implementation
    protected static String nativeGetKeyword(long ptr) {
        return state(ptr).keyword;
    }

    @Implementation
    protected static boolean nativeSetCity(long ptr, String city) {
        state(ptr).city = city;
        return EngineData.regionByName(city) != null;
    }

    @Implementation
    protected static String nativeGetCity(long ptr) {
        return state(ptr).city;
    }

    @Implementation
    protected static void nativeSetRange(long ptr, int range) {
        state(ptr).range = range;
    }

    @Implementation
    protected static void nativeSetPageSize(long ptr, int size) {
        state(ptr).pageSize = size;
    }

    @Implementation
    protected static void nativeSetDataPreference(long ptr, int preference) {
        state(ptr).preference = preference;
    }

    @Implementation
    protected static void nativeForceNearBy(long ptr, boolean force) {
        state(ptr).nearby = force;
    }

    @Implementation
    protected static boolean nativeIsNearBy(long ptr) {
        return state(ptr).nearby;
    }

    @Implementation
    protected static void nativeSetCallback(long ptr, PoiSearch.Listener listener) {
        state(ptr).listener = listener;
    }

    @Implementation
    protected static int nativeGetError(long ptr) {
        return state(ptr).error;
    }

    @Implementation
    protected static void nativeSearch(long ptr) {
        State s = state(ptr);
        s.results.clear();
        s.page = 0;
        if (s.keyword == null || s.keyword.trim().isEmpty()) {
            s.error = ERROR_NO_KEYWORD;
            report(s, 4);
            return;
        }
        s.error = 0;
        String keyword = s.keyword.trim();
        EngineData.Region named = EngineData.regionByName(keyword);
        if (named != null && !s.nearby) {
            s.results.add(new RegionPoiItem(String.valueOf(named.adcode), named.level, named.name, named.x, named.y));
        }
        int range = s.nearby ? (s.range > 0 ? s.range : NEARBY_RANGE) : 0;
        EngineData.Region city = EngineData.regionByName(s.city);
        for (EngineData.Poi p : EngineData.search(keyword, city, s.x, s.y, range)) {
            PoiItem item = new PoiItem(p.id, p.name, p.address, p.phone, p.typeCode, p.typeName,
                    EngineData.distance(s.x, s.y, p.x, p.y), p.x, p.y, p.x, p.y);
            s.results.add(item);
        }
        report(s, 5);
    }

    @Implementation
    protected static int nativeSearchWithKeyword(long ptr, String keyword) {
        nativeSetKeyword(ptr, keyword);
        nativeSearch(ptr);
        return 0;
    }

    @Implementation
    protected static void nativeCancel(long ptr) {
        state(ptr).listener = null;
    }

    @Implementation
    protected static boolean nativeHasNextPage(long ptr) {
        State s = state(ptr);
        return (s.page + 1) * s.pageSize < s.results.size();
    }

    @Implementation
    protected static void nativeLoadNextPage(long ptr) {
        State s = state(ptr);
        if (nativeHasNextPage(ptr)) {
            s.page++;
        }
        report(s, 5);
    }

    /** Back to the previous page of results. */
    @Implementation
    protected static boolean nativeBack(long ptr) {
        State s = state(ptr);
        if (s.page == 0) {
            return false;
        }
        s.page--;
        report(s, 5);
        return true;
    }

    @Implementation
    protected static int nativeGetTotalPoiNum(long ptr) {
        return state(ptr).results.size();
    }

    @Implementation
    protected static int nativeGetItemNum(long ptr, int itemType) {
        State s = state(ptr);
        if (itemType != 1) {
            return 0;
        }
        return Math.max(0, Math.min(s.pageSize, s.results.size() - s.page * s.pageSize));
    }

    @Implementation
    protected static BaseItem nativeGetItemByIndex(long ptr, int itemType, int index) {
        State s = state(ptr);
        int i = s.page * s.pageSize + index;
        return itemType == 1 && index >= 0 && index < s.pageSize && i < s.results.size() ? s.results.get(i) : null;
    }

    private static void report(final State s, final int event) {
        final PoiSearch.Listener listener = s.listener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearch(event);
            }
        });
    }
}
