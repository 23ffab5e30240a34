// Stand-in for the map engine's world (region) data (the natives of com.ellaza.mapdal.WorldManager
// in libmapbar_navicore): a Robolectric shadow answering from the regions of navi_data.txt. A
// region's id is its administrative code, the root's 0; the "ped" (city) of a point is the city
// holding it; data exists for a city when its offline data item is installed (ShadowDatastore).
// A keyword finds the regions of the asked levels whose name holds it or whose pinyin starts with it.
package com.ellaza.engine;

import com.ellaza.mapdal.WorldManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WorldManager.class)
public class ShadowWorldManager {

    private static final int CITY = WorldManager.DistrictLevel.city;
    private static final int DISTRICT = WorldManager.DistrictLevel.village;

    @Implementation
    protected static int nativeGetRoot() {
        return 0;
    }

    @Implementation
    protected static int[] nativeQueryByKeywordOrPY(int dataKind, String keyword, int offset, int limit) {
        String py = keyword.toLowerCase(Locale.ROOT);
        List<Integer> ids = new ArrayList<Integer>();
        for (EngineData.Region r : EngineData.regions()) {
            if ((r.level & dataKind) != 0 && (r.name.contains(keyword) || r.pinyin.startsWith(py))) {
                ids.add(r.adcode);
            }
        }
        List<Integer> page = ids.subList(Math.min(offset, ids.size()), Math.min(offset + limit, ids.size()));
        return page.stream().mapToInt(Integer::intValue).toArray();
    }

    @Implementation
    protected static int nativeGetPedIdByPosition(int x, int y) {
        EngineData.Region city = EngineData.regionAt(x, y, CITY);
        return city == null ? -1 : city.adcode;
    }

    @Implementation
    protected static String nativeGetPedAdminRegionName(int x, int y) {
        EngineData.Region city = EngineData.regionAt(x, y, CITY);
        return city == null ? null : city.name;
    }

    /** Names of the regions of the asked levels holding the point, largest first. */
    @Implementation
    protected static String nativeGetRegionName(int x, int y, int flag) {
        StringBuilder sb = new StringBuilder();
        for (int level = 1; level <= DISTRICT; level <<= 1) {
            EngineData.Region r = (flag & level) != 0 ? EngineData.regionAt(x, y, level) : null;
            if (r != null) {
                sb.append(r.name);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    @Implementation
    protected static int nativeGetIdByPosition(int x, int y) {
        EngineData.Region r = EngineData.regionAt(x, y, DISTRICT | CITY);
        return r == null ? -1 : r.adcode;
    }

    @Implementation
    protected static int nativeGetIdByAdminCode(int adminCode) {
        return EngineData.region(adminCode) == null ? -1 : adminCode;
    }

    @Implementation
    protected static int nativeGetAdminCodeByWmrId(int id) {
        return id;
    }

    @Implementation
    protected static boolean nativeDataExits(int id) {
        return EngineData.region(id) != null && EngineData.dataInstalled(id);
    }
}
