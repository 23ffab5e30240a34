/*
 * Part of the local server stand-in (see LocalServer): the online map search service of the
 * navigation pages, under /opentsp/cms/api/. It answers from the regions and POIs of the map
 * engine stand-in's data (EngineData, from stubs/com/ellaza/engine/navi_data.txt), so online and
 * offline searches see the same world:
 *   search/keyword?keywords=&city=&lon=&lat=&page=&pageSize=[&range=]  POIs matching the keyword
 *       (name, type, brand) in the city, or within range metres of lon/lat, nearest first, one
 *       page; none in the city but some elsewhere: "cities" with their counts; none at all:
 *       "corrections", the words of the city (or range) closest to the keyword; none of these: no
 *       "pois" at all.
 *   search/suggest?keywords=&city=&pageSize=  POIs whose name holds the keyword, the city's first.
 *   gas/searchGasStation?lon=&lat=, parking/searchParkingLot?lon=&lat=  ids of the stations / lots
 *       within RANGE metres, nearest first; gas/searchGasStationById?ids=,
 *       parking/getParkingLotDetail?ids=  their details (gas prices follow brand and id).
 * A request missing a required parameter gets HTTP 400.
 */
package localserver;

import static localserver.LocalServer.json;
import static localserver.LocalServer.str;

import com.ellaza.engine.EngineData;
import com.ellaza.engine.EngineData.Poi;
import com.ellaza.engine.EngineData.Region;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class NaviEndpoints {

    static final String BASE = "/opentsp/cms/api/";
    /** Radius of the gas station and parking lot searches, metres. */
    static final int RANGE = 5000;

    private NaviEndpoints() {
    }

    static void register(HttpServer server) {
        server.createContext(BASE + "search/keyword", json((ex, q) -> keyword(q)));
        server.createContext(BASE + "search/suggest", json((ex, q) -> suggest(q)));
        server.createContext(BASE + "gas/searchGasStation", json((ex, q) -> ids(q, "加油站")));
        server.createContext(BASE + "gas/searchGasStationById", json((ex, q) -> details(q, true)));
        server.createContext(BASE + "parking/searchParkingLot", json((ex, q) -> ids(q, "停车场")));
        server.createContext(BASE + "parking/getParkingLotDetail", json((ex, q) -> details(q, false)));
    }

    private static int coord(String degrees) {
        return (int) Math.round(Double.parseDouble(degrees) * 100000);
    }

    private static String deg(int v) {
        return String.format(Locale.ROOT, "%.5f", v / 100000d);
    }

    private static List<Poi> sorted(List<Poi> list, final int x, final int y) {
        list.sort(Comparator.comparingInt((Poi p) -> EngineData.distance(x, y, p.x, p.y)));
        return list;
    }

    private static Region cityOf(int adcode) {
        return EngineData.cityOf(EngineData.region(adcode));
    }

    private static Region cityByName(String name) {
        Region r = EngineData.regionByName(name);
        return r != null && r.level == 2 ? r : null;
    }

    private static String keyword(Map<String, String> q) {
        String keyword = q.get("keywords");
        if (keyword == null || keyword.trim().isEmpty() || q.get("lon") == null || q.get("lat") == null) {
            return null;
        }
        keyword = keyword.trim();
        int x = coord(q.get("lon"));
        int y = coord(q.get("lat"));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int pageSize = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "10")));
        int range = Integer.parseInt(q.getOrDefault("range", "0"));
        Region city = cityByName(q.getOrDefault("city", ""));
        List<Poi> found = new ArrayList<Poi>();
        Map<Region, Integer> elsewhere = new LinkedHashMap<Region, Integer>();
        for (Poi p : EngineData.pois()) {
            if (!EngineData.matches(p, keyword)) {
                continue;
            }
            if (inScope(p, x, y, range, city)) {
                found.add(p);
            } else if (range == 0) {
                elsewhere.merge(cityOf(p.adcode), 1, Integer::sum);
            }
        }
        sorted(found, x, y);
        StringBuilder sb = new StringBuilder("{\"statusCode\":200,\"statusInfo\":\"ok\"");
        sb.append(",\"searchType\":\"").append(range > 0 ? "nearby" : "keyword").append('"');
        sb.append(",\"total\":").append(found.size()).append(",\"totalCount\":").append(found.size());
        boolean park = !found.isEmpty() && found.get(0).typeName.equals("停车场");
        boolean charging = !found.isEmpty() && found.get(0).typeName.equals("充电站");
        sb.append(",\"dataType\":").append(park ? 27 : charging ? 33 : 0);
        List<String> corrections = found.isEmpty() && elsewhere.isEmpty() ? corrections(keyword, x, y, range, city)
                : new ArrayList<String>();
        // Nothing found at all (no city, no correction either): no "pois", which the app reads as
        // no result; otherwise "pois" is there, empty when nothing matched here.
        if (found.isEmpty() && elsewhere.isEmpty() && corrections.isEmpty()) {
            return sb.append('}').toString();
        }
        sb.append(",\"pois\":[");
        if (!found.isEmpty()) {
            int from = (page - 1) * pageSize;
            for (int i = from; i < found.size() && i < from + pageSize; i++) {
                Poi p = found.get(i);
                if (i > from) {
                    sb.append(',');
                }
                Region district = EngineData.region(p.adcode);
                sb.append("{\"name\":").append(str(p.name)).append(",\"district\":")
                        .append(str(district == null ? "" : district.name)).append(",\"typeCode\":").append(p.typeCode)
                        .append(",\"address\":").append(str(p.address)).append(",\"naviLocation\":")
                        .append(str(deg(p.x) + "," + deg(p.y))).append(",\"location\":")
                        .append(str(deg(p.x) + "," + deg(p.y))).append(",\"distance\":")
                        .append(EngineData.distance(x, y, p.x, p.y));
                if (charging) {
                    // In this stub the charger and box counts come from the POI id (id 12 gives 4
                    // + 2 = 6 chargers), unlike a live service, which reports the station's real
                    // equipment.
                    sb.append(",\"chargerNum\":").append(4 + (int) p.id % 5)
                            .append(",\"electricBoxNum\":").append(2 + (int) p.id % 3);
                }
                if (park) {
                    // In this stub the parking price is 5 to 10 yuan an hour, picked by the id mod
                    // 6, unlike a live service, which returns the lot's real tariff.
                    sb.append(",\"price\":").append(str((5 + (int) p.id % 6) + "元/小时"));
                }
                sb.append('}');
            }
        }
        sb.append(']');
        if (found.isEmpty() && !elsewhere.isEmpty()) {
            sb.append(",\"cities\":[");
            boolean first = true;
            for (Map.Entry<Region, Integer> e : elsewhere.entrySet()) {
                Region r = e.getKey();
                sb.append(first ? "" : ",").append("{\"name\":").append(str(r.name)).append(",\"adcode\":")
                        .append(str(String.valueOf(r.adcode))).append(",\"centerPoint\":")
                        .append(str(deg(r.x) + "," + deg(r.y))).append(",\"num\":").append(e.getValue()).append('}');
                first = false;
            }
            sb.append(']');
        } else if (!corrections.isEmpty()) {
            sb.append(",\"corrections\":[");
            for (int i = 0; i < corrections.size(); i++) {
                sb.append(i > 0 ? "," : "").append(str(corrections.get(i)));
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    /** In the city (all cities when null), or within range metres of x/y when range is positive. */
    private static boolean inScope(Poi p, int x, int y, int range, Region city) {
        return range > 0 ? EngineData.distance(x, y, p.x, p.y) <= range : city == null || cityOf(p.adcode) == city;
    }

    /**
     * Type names and POI names of the search's scope sharing most characters with the keyword (at
     * least half), up to 4: each correction finds something where it is offered.
     */
    private static List<String> corrections(String keyword, int x, int y, int range, Region city) {
        Set<String> words = new LinkedHashSet<String>();
        for (Poi p : EngineData.pois()) {
            if (inScope(p, x, y, range, city)) {
                words.add(p.typeName);
            }
        }
        for (Poi p : EngineData.pois()) {
            if (inScope(p, x, y, range, city)) {
                words.add(p.name);
            }
        }
        final Map<String, Integer> score = new HashMap<String, Integer>();
        for (String w : words) {
            int same = 0;
            for (char c : keyword.toCharArray()) {
                if (w.indexOf(c) >= 0) {
                    same++;
                }
            }
            if (same * 2 >= keyword.length() && same > 0) {
                score.put(w, same * 100 - Math.abs(w.length() - keyword.length()));
            }
        }
        List<String> list = new ArrayList<String>(score.keySet());
        list.sort((a, b) -> score.get(b) - score.get(a));
        return list.subList(0, Math.min(4, list.size()));
    }

    private static String suggest(Map<String, String> q) {
        String keyword = q.get("keywords");
        if (keyword == null || keyword.trim().isEmpty()) {
            return null;
        }
        keyword = keyword.trim();
        int pageSize = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "10")));
        Region city = cityByName(q.getOrDefault("city", ""));
        List<Poi> list = new ArrayList<Poi>();
        for (Poi p : EngineData.pois()) {
            if (p.name.contains(keyword) && (city == null || cityOf(p.adcode) == city)) {
                list.add(p);
            }
        }
        for (Poi p : EngineData.pois()) {
            if (p.name.contains(keyword) && !list.contains(p)) {
                list.add(p);
            }
        }
        StringBuilder sb = new StringBuilder("{\"suggestions\":[");
        for (int i = 0; i < list.size() && i < pageSize; i++) {
            Poi p = list.get(i);
            Region district = EngineData.region(p.adcode);
            sb.append(i > 0 ? "," : "").append("{\"name\":").append(str(p.name)).append(",\"address\":")
                    .append(str(p.address)).append(",\"district\":").append(str(district == null ? "" : district.name))
                    .append(",\"location\":").append(str(deg(p.x) + "," + deg(p.y))).append(",\"naviLocation\":")
                    .append(str(deg(p.x) + "," + deg(p.y))).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String ids(Map<String, String> q, String type) {
        if (q.get("lon") == null || q.get("lat") == null) {
            return null;
        }
        int x = coord(q.get("lon"));
        int y = coord(q.get("lat"));
        List<Poi> list = new ArrayList<Poi>();
        for (Poi p : EngineData.pois()) {
            if (p.typeName.equals(type) && EngineData.distance(x, y, p.x, p.y) <= RANGE) {
                list.add(p);
            }
        }
        sorted(list, x, y);
        StringBuilder sb = new StringBuilder("{\"content\":[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":").append(str(String.valueOf(list.get(i).id))).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String details(Map<String, String> q, boolean gas) {
        String ids = q.get("ids");
        if (ids == null || ids.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder("{\"content\":[");
        boolean first = true;
        for (String id : ids.split(",")) {
            for (Poi p : EngineData.pois()) {
                if (!String.valueOf(p.id).equals(id) || !p.typeName.equals(gas ? "加油站" : "停车场")) {
                    continue;
                }
                sb.append(first ? "" : ",").append("{\"id\":").append(str(String.valueOf(p.id))).append(",\"pid\":")
                        .append(str("P" + p.id)).append(",\"name\":").append(str(p.name)).append(",\"address\":")
                        .append(str(p.address)).append(",\"lon\":").append(str(deg(p.x))).append(",\"lat\":")
                        .append(str(deg(p.y))).append(",\"displayLon\":").append(str(deg(p.x)))
                        .append(",\"displayLat\":").append(str(deg(p.y))).append(",\"tel\":").append(str(p.phone));
                if (gas) {
                    // The brand sets the base price; each station differs by its id.
                    double base = p.brand.contains("石化") ? 7.50 : p.brand.contains("石油") ? 7.48 : 7.70;
                    double cents = ((int) p.id % 7) / 100d;
                    sb.append(",\"brand\":").append(str(p.brand)).append(",\"source\":").append(str("local"))
                            .append(",\"prices\":[").append(price("92#", base + cents)).append(',')
                            .append(price("95#", base + 0.50 + cents)).append(']');
                }
                sb.append('}');
                first = false;
            }
        }
        return sb.append("]}").toString();
    }

    private static String price(String oiltype, double price) {
        // In this stub the second price is always the first minus 0.30, unlike a live service,
        // where it comes from the data.
        return "{\"oiltype\":" + str(oiltype) + ",\"price\":" + str(String.format(Locale.ROOT, "%.2f", price))
                + ",\"cpPrice\":" + str(String.format(Locale.ROOT, "%.2f", price - 0.30)) + ",\"source\":\"local\"}";
    }
}
