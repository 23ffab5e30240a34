/*
 * Process-wide entry point to a world map database held in native code, exposed as a lazily
 * created singleton. init must run before any query: each query checks the static mInited flag,
 * and while it is false it logs an error and returns a fallback (-1, null, false or
 * DataState.uninitialized) without calling native code. cleanup undoes init and clears the flag,
 * and queries fall back again until init runs once more. Point and Rect arguments are unpacked
 * into plain ints before each static native call, and each result is logged.
 */
package com.ellaza.mapdal;

import android.graphics.Point;
import android.graphics.Rect;

public class WorldManager {
    private static final String TAG = "[WorldManager]";
    
    /**
     * Static, so one flag guards the native state for the whole process. It is set only by init
     * and cleared only by cleanup.
     */
    private static boolean mInited = false;

    /**
     * Private, so SingletonHolder creates the only instance.
     */
    private WorldManager() {
    }

    /**
     * Holder idiom: the instance is created when SingletonHolder is first loaded, which happens on
     * the first call here. JVM class initialization creates it exactly once.
     */
    public static WorldManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * A second call only logs and does not re-run nativeInit. The flag is set after nativeInit
     * returns, so if nativeInit throws, mInited stays false.
     */
    public void init() {
        if (!mInited) {
            nativeInit();
            mInited = true;
        } else {
            Logger.e(TAG, "[init] -> Has been initialized somewhere!");
        }
    }

    /**
     * Calling this without a prior init only logs. After it runs, every query returns its fallback
     * until init is called again.
     */
    public void cleanup() {
        if (mInited) {
            nativeCleanup();
            mInited = false;
        } else {
            Logger.e(TAG, "[cleanup] -> Uninitialize!");
        }
    }
    
    /**
     * The -1 fallback matches WmrObject.INVALID_ID, so the result can be passed straight to new
     * WmrObject(id), and an uninitialized manager gives an empty node.
     */
    public int getRoot() {
        int rootId = -1;
        if (mInited) {
            rootId = nativeGetRoot();
            Logger.i(1, TAG, "[getRoot] -> id = " + rootId);
        } else {
            Logger.e(TAG, "[getRoot] -> Uninitialize!");
        }
        return rootId;
    }

    /**
     * Returns -1 when uninitialized. Otherwise the id is whatever native code maps adminCode to.
     */
    public int getIdByAdminCode(int adminCode) {
        int id = -1;
        if (mInited) {
            id = nativeGetIdByAdminCode(adminCode);
            Logger.i(1, TAG, "[getIdByAdminCode] -> adminCode = " + adminCode + ", id = " + id);
        } else {
            Logger.e(TAG, "[getIdByAdminCode] -> Uninitialize!");
        }
        return id;
    }

    /**
     * The Rect is sent as left, top, right, bottom in that order, and level is forwarded
     * unchanged. The result is null when uninitialized.
     */
    public int[] queryAvfObjectIds(Rect bound, int level) {
        int[] ids = null;
        if (mInited) {
            ids = nativeQueryAvfObjects(bound.left, bound.top, bound.right, 
                    bound.bottom, level);
            Logger.i(1, TAG, "[queryAvfObjectIds] -> result size is " + ids.length);
        } else {
            Logger.e(TAG, "[queryAvfObjectIds] -> Uninitialize!");
        }
        return ids;
    }

    /**
     * Same argument layout as queryAvfObjectIds but against a separate native query. It returns
     * ids, not objects.
     */
    public int[] queryPoiObjectIds(Rect bound, int level) {
        int[] poiObjs = null;
        if (mInited) {
            poiObjs = nativeQueryPoiObjects(bound.left, bound.top,
                    bound.right, bound.bottom, level);
            Logger.i(1, TAG, "[queryPoiObjectIds] -> result size is " + poiObjs.length);
        } else {
            Logger.e(TAG, "[queryPoiObjectIds] -> Uninitialize!");
        }
        return poiObjs;
    }
    
    /**
     * Unlike queryPoiObjectIds, this searches around a point within radius and returns PoiWmrObj
     * objects built natively instead of ids.
     */
    public PoiWmrObj[] queryPoiWmrObj(Point pos, int radius, int level) {
        PoiWmrObj[] poiWmrObjs = null;
        if (mInited) {
	           poiWmrObjs = nativeQueryPoiWmrObj(pos.x, pos.y, radius, level);
               Logger.i(1, TAG, "[queryPoiWmrObj] -> result size is " + poiWmrObjs.length);
        } else {
            Logger.e(TAG, "[queryPoiWmrObj] -> Uninitialize!");
        }
        return poiWmrObjs;
    }
    
    /**
     * level is forwarded as given. Compare getRegionNameByPosition, which first tests the pedAdmin
     * bit before choosing a native call.
     */
    public String getCompleteRegionName(Point pos, int level) {
        String completeRegionName = null;
        if (mInited) {
            completeRegionName = 
                nativeGetCompleteRegionName(pos.x, pos.y, level);
            Logger.i(1, TAG, "[getCompleteRegionName] -> pos is " + 
                    pos.toString() + ", level = " + level + ", name = " + completeRegionName);
        } else {
            Logger.e(TAG, "[getCompleteRegionName] -> Uninitialize!");
        }
        return completeRegionName;
    }

    /**
     * Takes a node id and returns the native-side file name for it, or null when uninitialized.
     */
    public String getDataFileWithoutExt(int id) {
        String fileName = null;
        if (mInited) {
            fileName = nativeGetDataFileWithoutExt(id);
            Logger.i(1, TAG, "[getDataFileWithoutExt] -> id = " + id + ", filePath = " + fileName);
        } else {
            Logger.e(TAG, "[getDataFileWithoutExt] -> Uninitialize!");
        }
        return fileName;
    }

    /**
     * The bounding Rect comes from native code. It is null when uninitialized, so callers must
     * check before use.
     */
    public Rect getWorldBound() {
        Rect worldBound = null;
        if (mInited) {
            worldBound = nativeGetWorldBound();
            Logger.i(1, TAG, "[getWorldBound] -> bound is " + worldBound.toShortString());
        } else {
            Logger.e(TAG, "[getWorldBound] -> Uninitialize!");
        }
        return worldBound;
    }
    
    public int getIdByPosition(Point pos) {
        int wmrObjId = -1;
        if (mInited) {
            wmrObjId = nativeGetIdByPosition(pos.x, pos.y);
            Logger.i(1, TAG, "[getIdByPosition] -> pos is " + pos.toString() + " id = " + wmrObjId);
        } else {
            Logger.e(TAG, "[getIdByPosition] -> Uninitialize!");
        }
        return wmrObjId;
    }

    /**
     * Returns false both when uninitialized and when native code reports no data, so false alone
     * does not mean the data is missing.
     */
    public boolean dataExist(int wmrObjId) {
        boolean dataExist = false;
        if (mInited) {
            dataExist = nativeDataExits(wmrObjId);
            Logger.i(1, TAG, "[dataExist] -> id = " + wmrObjId + " exist = " + dataExist);
        } else {
            Logger.e(TAG, "[dataExist] -> Uninitialize!");
        }
        return dataExist;
    }

    /**
     * Despite the has prefix, this returns the same int id as get0achinaNode, not a boolean.
     */
    public int has0achinaNode() {
        return get0achinaNode();
    }
    
    public int get0achinaNode() {
        int node = -1;
        if (mInited) {
            node = nativeGet0achinaNode();
            Logger.i(1, TAG, "[get0achinaNode] -> id = " + node);
        } else {
            Logger.e(TAG, "[get0achinaNode] -> Uninitialize!");
        }
        return node;
    }
    
    /**
     * dataKind selects what to search, and offset and limit are forwarded for paging. The result
     * is null when uninitialized.
     */
    public int[] queryByKeywordOrPY(int dataKind, String keyword, int offset, int limit) {
        int result[] = null;
        if (mInited) {
            result = nativeQueryByKeywordOrPY(dataKind, keyword, offset, limit);
            Logger.i(1, TAG, "[queryByKeywordOrPY] -> result size = " + result.length);
        } else {
            Logger.e(TAG, "[getIdByKeywordOrPY] -> Uninitialize!");
        }
        return result;
    }
    
    /**
     * flag is a DistrictLevel bit mask. If the pedAdmin bit is set, only the position is used and
     * the other bits are ignored. For example, flag 0xFF (all) gives 0xFF & 0x08 = 0x08, so it
     * takes the ped path, while province|city = 0x3 gives 0x3 & 0x08 = 0 and passes 0x3 to
     * nativeGetRegionName.
     */
    public String getRegionNameByPosition(Point pos, int flag) {
        String regionName = null;
        if (mInited) {
            if ((flag & DistrictLevel.pedAdmin) == DistrictLevel.pedAdmin) {
                regionName = nativeGetPedAdminRegionName(pos.x, pos.y);
            } else {
                regionName = nativeGetRegionName(pos.x, pos.y, flag);
            }
            Logger.i(1, TAG, "[getRegionNameByPosition] -> pos is " + 
                    pos.toString() + ", level = " + flag + ", name = " + regionName);
        } else {
            Logger.e(TAG, "[getRegionName] -> Uninitialize!");
        }
        return regionName;
    }
    
    /**
     * The native method sits next to the wrapper below, which forwards the admin code as a string
     * rather than an int.
     */
    private native static int nativeGetWmrIdByAdminCodeStr(
            String adminCode);
    public int getIdByAdminCodeStr(String adminCode) {
        int wmrId = -1;
        if (mInited) {
            wmrId = nativeGetWmrIdByAdminCodeStr(adminCode);
            Logger.i(1, TAG, "[getIdByAdminCodeStr] -> adminCode = " 
                    + adminCode + ", id = " + wmrId);
        } else {
            Logger.e(TAG, "[getIdByAdminCodeStr] -> Uninitialize!");
        }
        return wmrId;
    }
    
    /**
     * Returns null when uninitialized. Otherwise the DistrictInfo is built natively for the given
     * id.
     */
    public DistrictInfo getPedObjArray(int id) {
        DistrictInfo districtInfo = null;
        if (mInited) {
            Logger.i(1, TAG, "[getPedObjArray] -> id = " + id);
            districtInfo = nativeGetPedObjArray(id);
        } else {
            Logger.e(TAG, "[getPedObjArray] -> Uninitialize!");
        }
        return districtInfo;
    }
    
    public int getPedIdByPosition(Point point){
        int pedId = -1;
        if(mInited){
            pedId = nativeGetPedIdByPosition(point.x, point.y);
            Logger.i(1, TAG, "[getPedIdByPosition] -> point is " + point.toString() + ", id = " + pedId);
        }else{
            Logger.e(TAG, "[getPedIdByPosition] -> Uninitialize!");
        }
        
        return pedId;
    }
    
    /**
     * Starts from DataState.uninitialized (-1), so a caller can tell "manager not initialized"
     * apart from the native states 0 to 5 listed in DataState.
     */
    public int getDataState(int wmrObjId) {
        int dataState = DataState.uninitialized;
        if (mInited) {
            dataState = nativeGetDataState(wmrObjId);
            Logger.i(1, TAG, "[getDataState] -> id is " + wmrObjId + ", state is " + dataState);
        } else {
            Logger.e(TAG, "[getDataState] -> Uninitialize!");
        }
        return dataState;
    }

    /**
     * The fallback is WmrObject.INVALID_ID (-1), the same value WmrObject.getAdminCode returns for
     * an invalid node.
     */
    public int getAdminCodeByWmrId(int id) {
        int adminCode = WmrObject.INVALID_ID;
        if (mInited) {
            adminCode = nativeGetAdminCodeByWmrId(id);
            Logger.i(1, TAG, "[getAdminCodeByWmrId] -> id is " + id + ", adminCode is " + adminCode);
        } else {
            Logger.e(TAG, "[getAdminCodeByWmrId] -> Uninitialize!");
        }
        return adminCode;
    }
    
    /**
     * Codes returned by getDataState. Values 0 to 5 come from native code, and -1 is produced only
     * on the Java side when init has not run.
     */
    public class DataState{
        public static final int uninitialized = -1;
        
        public static final int ok = 0; 
        
        public static final int invalidWmrObjId = 1;
        
        public static final int notExists = 2;
        
        public static final int invalid = 3;
        
        public static final int notAuthorized = 4;
        
        public static final int guidMissmatch = 5;
        
    }
    
    /**
     * Bit flags combined with |, as tested in getRegionNameByPosition. all is 0xFF, so it also
     * sets pedAdmin (0x08).
     */
    public class DistrictLevel {
        public static final int all = 0xFF;

        public static final int province = 0x1;

        public static final int city = 0x2;

        public static final int village = 0x4;

        public static final int pedAdmin = 0x08;
    }

    
    private native static void nativeInit();

    private native static void nativeCleanup();
    
    private native static int nativeGetRoot();



    private native static int[] nativeQueryAvfObjects(int left, int top, int right, 
            int bottom, int level);
    
    private native static int[] nativeQueryPoiObjects(int left, int top, 
            int right, int bottom, int level);
    
    private native static PoiWmrObj[] nativeQueryPoiWmrObj(int x, int y, 
            int radius, int level);
    

    private native static String nativeGetCompleteRegionName(int x, int y, int level);
    
    private native static String nativeGetDataFileWithoutExt(int wmrObjId);
    
    private native static int nativeGetIdByAdminCode(int adminCode);

    private native static Rect nativeGetWorldBound();

    private native static int nativeGetIdByPosition(int x, int y);

    private native static boolean nativeDataExits(int wmrObjId);
    
    private native static int nativeGet0achinaNode();

    private native static int[] nativeQueryByKeywordOrPY(int dataKind, String keyword, int offset, int limit);
    
    private native static String nativeGetRegionName(int x, int y, int flag);
    
    
    private native static DistrictInfo nativeGetPedObjArray(int dalId);
    
    private native static int nativeGetPedIdByPosition(int x, int y);
    
    
    private native static String nativeGetPedAdminRegionName(int x, int y);

    private native static int nativeGetDataState(int dalId);

    private native static int nativeGetAdminCodeByWmrId(int wmrObjId);
    /**
     * Loaded only when getInstance first reads instance, which makes creation lazy without
     * explicit locking.
     */
    private static class SingletonHolder {
        public static final WorldManager instance = new WorldManager();
    }
    
}
