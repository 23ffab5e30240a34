// Part of the stand-in for the map engine's search, geocoding and offline data store (the natives
// of com.ellaza.poiquery and com.ellaza.mapdal in libmapbar_navicore): the data the shadows beside
// this class work on. It reads navi_data.txt (regions, POIs, offline data items) from this folder,
// answers region and POI queries from it, and keeps the state of the offline data items.
package com.ellaza.engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class EngineData {

    public static final String FILE = "stubs/com/ellaza/engine/navi_data.txt";

    public static final class Region {
        public int adcode;
        public String name;
        public int level;
        public int parent;
        public int x;
        public int y;
        public int halfWidth;
        public int halfHeight;
        /** Pinyin of the name, lower case without spaces. */
        public String pinyin;

        boolean contains(int px, int py) {
            return Math.abs(px - x) <= halfWidth && Math.abs(py - y) <= halfHeight;
        }
    }

    public static final class Poi {
        public long id;
        public String name;
        public int typeCode;
        public String typeName;
        public String address;
        public String phone;
        public int adcode;
        public int x;
        public int y;
        public String brand;
    }

    /** An offline data item; state as DatastoreItem.STATE_*; localSize is what is installed. */
    public static final class Item {
        public String id;
        public String name;
        public String parent;
        public long size;
        public int state;
        public int initialState;
    }

    private static final List<Region> sRegions = new ArrayList<Region>();
    private static final List<Poi> sPois = new ArrayList<Poi>();
    private static final List<Item> sItems = new ArrayList<Item>();

    private EngineData() {
    }

    private static synchronized void load() {
        if (!sRegions.isEmpty()) {
            return;
        }
        File file = new File(System.getProperty("user.dir"), FILE);
        List<String> lines;
        try {
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("map engine stand-in: cannot read " + file, e);
        }
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            if ("R".equals(f[0])) {
                Region r = new Region();
                r.adcode = Integer.parseInt(f[1]);
                r.name = f[2];
                r.level = Integer.parseInt(f[3]);
                r.parent = Integer.parseInt(f[4]);
                r.x = Integer.parseInt(f[5]);
                r.y = Integer.parseInt(f[6]);
                r.halfWidth = Integer.parseInt(f[7]);
                r.halfHeight = Integer.parseInt(f[8]);
                r.pinyin = f[9];
                sRegions.add(r);
            } else if ("P".equals(f[0])) {
                Poi p = new Poi();
                p.id = Long.parseLong(f[1]);
                p.name = f[2];
                p.typeCode = Integer.parseInt(f[3]);
                p.typeName = f[4];
                p.address = f[5];
                p.phone = "-".equals(f[6]) ? "" : f[6];
                p.adcode = Integer.parseInt(f[7]);
                p.x = Integer.parseInt(f[8]);
                p.y = Integer.parseInt(f[9]);
                p.brand = "-".equals(f[10]) ? "" : f[10];
                sPois.add(p);
            } else if ("D".equals(f[0])) {
                Item item = new Item();
                item.id = f[1];
                item.name = f[2];
                item.parent = "-".equals(f[3]) ? null : f[3];
                item.size = Long.parseLong(f[4]);
                item.initialState = Integer.parseInt(f[5]);
                item.state = item.initialState;
                sItems.add(item);
            }
        }
    }

    /** Distance in metres between two points (degrees x 1e5). */
    public static int distance(int x1, int y1, int x2, int y2) {
        double cos = Math.cos(Math.toRadians((y1 + y2) / 2e5));
        double dx = (x2 - x1) * cos;
        double dy = y2 - y1;
        return (int) Math.round(Math.sqrt(dx * dx + dy * dy) * 1.11195);
    }

    public static Region region(int adcode) {
        load();
        for (Region r : sRegions) {
            if (r.adcode == adcode) {
                return r;
            }
        }
        return null;
    }

    /** All regions, in the order of the data file. */
    public static List<Region> regions() {
        load();
        return sRegions;
    }

    /** The region of one of the levels (bit set) holding the point, the nearest centre first. */
    public static Region regionAt(int x, int y, int levels) {
        load();
        Region best = null;
        for (Region r : sRegions) {
            if ((r.level & levels) != 0 && r.contains(x, y)
                    && (best == null || distance(x, y, r.x, r.y) < distance(x, y, best.x, best.y))) {
                best = r;
            }
        }
        return best;
    }

    /** The city (level 2) a region belongs to, itself for a city. */
    public static Region cityOf(Region r) {
        while (r != null && r.level > 2) {
            r = region(r.parent);
        }
        return r;
    }

    /** A region named by the text, with or without its 省/市/区/县 suffix. */
    public static Region regionByName(String name) {
        load();
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Region r : sRegions) {
            if (r.name.equals(name) || r.name.substring(0, r.name.length() - 1).equals(name)) {
                return r;
            }
        }
        return null;
    }

    public static boolean matches(Poi p, String keyword) {
        return p.name.contains(keyword) || p.typeName.contains(keyword) || keyword.contains(p.typeName)
                || (!p.brand.isEmpty() && (p.brand.contains(keyword) || keyword.contains(p.brand)));
    }

    /**
     * POIs matching the keyword, nearest to the centre first: within range metres when range > 0,
     * otherwise within the city (all POIs when the city is unknown).
     */
    public static List<Poi> search(String keyword, Region city, final int x, final int y, int range) {
        load();
        List<Poi> list = new ArrayList<Poi>();
        if (keyword == null || keyword.isEmpty()) {
            return list;
        }
        for (Poi p : sPois) {
            if (!matches(p, keyword)) {
                continue;
            }
            if (range > 0 ? distance(x, y, p.x, p.y) <= range
                    : city == null || city.adcode == cityOf(region(p.adcode)).adcode) {
                list.add(p);
            }
        }
        Collections.sort(list, new Comparator<Poi>() {
            @Override
            public int compare(Poi a, Poi b) {
                return distance(x, y, a.x, a.y) - distance(x, y, b.x, b.y);
            }
        });
        return list;
    }

    /** The POI nearest to the point within maxMetres, or null. */
    public static Poi nearest(int x, int y, int maxMetres) {
        load();
        Poi best = null;
        for (Poi p : sPois) {
            if (distance(x, y, p.x, p.y) <= maxMetres
                    && (best == null || distance(x, y, p.x, p.y) < distance(x, y, best.x, best.y))) {
                best = p;
            }
        }
        return best;
    }

    public static List<Poi> pois() {
        load();
        return sPois;
    }

    public static List<Item> items() {
        load();
        return sItems;
    }

    public static Item item(String id) {
        for (Item item : items()) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** True when the offline data of the city (or of its province) is installed. */
    public static boolean dataInstalled(int adcode) {
        Region city = cityOf(region(adcode));
        for (Region r = city; r != null; r = region(r.parent)) {
            Item item = item("cn/" + r.adcode);
            if (item != null && item.state != 0) {
                return true;
            }
        }
        return false;
    }

    /** Back to the states of the data file (between tests). */
    public static void reset() {
        for (Item item : items()) {
            item.state = item.initialState;
        }
    }
}
