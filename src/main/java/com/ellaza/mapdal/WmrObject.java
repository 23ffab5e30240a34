/*
 * Wraps one node of a map object tree that is held in native code and addressed by an int id.
 * Constructing it with a valid id hands the object to nativeCreate. After that, each navigation or
 * lookup method passes mWmrObjId to a static native call and logs the result. Parents, siblings
 * and first children come back as plain ids, so walking the tree means building a new WmrObject
 * for each id. An object whose id is INVALID_ID makes no native calls at all: it logs an error and
 * returns INVALID_ID, 0 or null.
 */
package com.ellaza.mapdal;

import android.graphics.Point;
import android.graphics.Rect;

public class WmrObject {
    /**
     * Native handle for this node. It stays INVALID_ID when the object is constructed with
     * INVALID_ID, and then every query below only logs and returns its fallback.
     */
    private int mWmrObjId = INVALID_ID;

    /**
     * Shared sentinel for "no node". It is also the fallback for getAdminCode and for
     * WorldManager.getAdminCodeByWmrId.
     */
    public static final int INVALID_ID = -1;

    public short level;

    public boolean specialAdmin;

    /**
     * Built by set as a new Rect from four raw edge values, so each populated object owns its own
     * instance.
     */
    public Rect area;

    public Point pos;

    public String chsName;

    /**
     * Stored as a string and separate from getAdminCode(), which asks native code for an int on
     * every call and never reads this field.
     */
    public String adminCode;

    public boolean isVirtualObj;

    private static final String TAG = "[WmrObject]";

    /**
     * With INVALID_ID the id stays -1, nothing is passed to native code, and the public fields
     * keep their Java defaults (null, 0, false). Otherwise the id is stored first, so it is
     * already set when this object is passed as nativeCreate's out argument. The boolean result of
     * nativeCreate is not checked.
     */
    public WmrObject(int wmrObjId) {
        if (wmrObjId != INVALID_ID) {
            mWmrObjId = wmrObjId;
            nativeCreate(mWmrObjId, this);
        }
    }

    /**
     * Fills every field in one step through set. It is private, so outside code uses the id-only
     * constructor.
     */
    private WmrObject(int wmrObjId, short level, boolean specialAdmin, int left, int top, int right, int bottom, int x, int y,
            String chsName, String adminCode, boolean isVirtualObj) {
        set(wmrObjId, level, specialAdmin, left, top, right, bottom, x, y, chsName, adminCode, isVirtualObj);
    }

    /**
     * Replaces the id and all descriptive fields together. area and pos are rebuilt from the
     * coordinates rather than mutated in place.
     */
    private void set(int wmrObjId, short level, boolean specialAdmin, int left, int top, int right, int bottom, int x, int y,
            String chsName, String adminCode, boolean isVirtualObj) {
        this.mWmrObjId = wmrObjId;
        this.level = level;
        this.specialAdmin = specialAdmin;
        area = new Rect(left, top, right, bottom);
        pos = new Point(x, y);
        this.chsName = chsName;
        this.adminCode = adminCode;
        this.isVirtualObj = isVirtualObj;
    }

    public int getId() {
        return mWmrObjId;
    }

    /**
     * The returned id is whatever the native side reports and is not checked here. A caller
     * walking siblings should stop when it sees INVALID_ID or another value it treats as "none".
     */
    public int getNextSiblingId() {
        int id = INVALID_ID;
        if (mWmrObjId != INVALID_ID) {
            id = nativeGetNextSibling(mWmrObjId);
            Logger.i(1, TAG, "[getNextSiblingId] -> id = " + id);
        } else {
            Logger.e(TAG, "[getNextSiblingId] -> Id is INAVLID");
        }
        return id;
    }

    public int getFirstChildId() {
        int id = INVALID_ID;
        if (mWmrObjId != INVALID_ID) {
            id = nativeGetFirstChild(mWmrObjId);
            Logger.i(1, TAG, "[getFirstChildId] -> id = " + id);
        } else {
            Logger.e(TAG, "[getFirstChildId] -> Id is INAVLID");
        }
        return id;
    }

    /**
     * isPED is forwarded unchanged to native code. It selects which variant of the child list,
     * with virtual nodes, the first child is taken from.
     */
    public int getFirstChildIdWithVirtualNode(boolean isPED) {
        int id = INVALID_ID;
        if (mWmrObjId != INVALID_ID) {
            id = nativeGetFirstChildWithVirtualNode(mWmrObjId, isPED);
            Logger.i(1, TAG, "[getFirstChildIdWithVirtualNode] -> VirtualNode = " + isPED + ", id = " + id);
        } else {
            Logger.e(TAG, "[getFirstChildIdWithVirtualNode] -> Id is INAVLID");
        }
        return id;
    }

    public int getParentId() {
        int id = INVALID_ID;
        if (mWmrObjId != INVALID_ID) {
            id = nativeGetParent(mWmrObjId);
            Logger.i(1, TAG, "[getParentId] -> parentId = " + id);
        } else {
            Logger.e(TAG, "[getParentId] -> Id is INAVLID");
        }
        return id;
    }

    /**
     * The int code comes from native code each time, and INVALID_ID (-1) doubles as the failure
     * value, so a real code of -1 would look like failure.
     */
    public int getAdminCode() {
        int code = INVALID_ID;
        if (mWmrObjId != INVALID_ID) {
            code = nativeGetAdminCodeByWmrId(mWmrObjId);
            Logger.i(1, TAG, "[getAdminCode] -> code = " + code);
        } else {
            Logger.e(TAG, "[getAdminCode] -> Id is INAVLID");
        }
        return code;
    }

    /**
     * name is passed to native code as given, with no null or empty check here.
     */
    public int getChildIdByName(String name) {
        int id = INVALID_ID;
        if (mWmrObjId != INVALID_ID) {
            id = nativeFindChild(mWmrObjId, name);
            Logger.i(1, TAG, "[getChildIdByName] -> name = " + name + ", id = " + id);
        } else {
            Logger.e(TAG, "[getChildIdByName] -> Id is INAVLID");
        }
        return id;
    }

    /**
     * Returns 0 both for an invalid id and for a valid node with no children, so the count alone
     * cannot tell these apart.
     */
    public int getChildrenNumber() {
        int childrenNum = 0;
        if (mWmrObjId != INVALID_ID) {
            childrenNum = nativeGetChildrenNumber(mWmrObjId);
            Logger.i(1, TAG, "[getChildrenNumber] -> childrenNum = " + childrenNum);
        } else {
            Logger.e(TAG, "[getChildrenNumber] -> Id is INAVLID");
        }
        return childrenNum;
    }

    public int getChildrenNumberWithVirtualNode(boolean isPED) {
        int childrenNum = 0;
        if (mWmrObjId != INVALID_ID) {
            childrenNum = nativeGetChildrenNumberWithVirtualNode(mWmrObjId, isPED);
            Logger.i(1, TAG, "[getChildrenNumberWithVirtualNode] -> VirtualNode = " + isPED + ", childrenNum = " + childrenNum);
        } else {
            Logger.e(TAG, "[getChildrenNumberWithVirtualNode] -> Id is INAVLID");
        }
        return childrenNum;
    }

    /**
     * Returns null when the id is INVALID_ID. Otherwise the border object is whatever
     * nativeGetBorderById builds.
     */
    public AdminBorder getAdminBorder() {
        AdminBorder border = null;
        if (mWmrObjId != INVALID_ID) {
            Logger.i(1, TAG, "[getAdminBorder]");
            border = nativeGetBorderById(mWmrObjId);
        } else {
            Logger.e(TAG, "[getAdminBorder] -> Id is INAVLID!");
        }
        return border;
    }

    /**
     * level is passed to native code as the district level. The result is null when the id is
     * INVALID_ID.
     */
    public String getRegionName(int level) {
        String regionName = null;
        if (mWmrObjId != INVALID_ID) {
            regionName = nativeGetRegionNameById(mWmrObjId, level);
            Logger.i(1, TAG, "[getRegionName] -> level = " + level + ", regionName is " + regionName);
        } else {
            Logger.e(TAG, "[getAdminBorder] -> Id is INAVLID!");
        }
        return regionName;
    }

    /**
     * Always passes true for isPED, so for a valid id this gives the same result as
     * getChildrenWithVirtualNode(true).
     */
    public WmrObject[] getChildren() {
        WmrObject[] wmrObjs = null;
        if (mWmrObjId != INVALID_ID) {
            wmrObjs = getChildrenWithVirtualNode(true);
        } else {
            Logger.e(TAG, "[getChildren] -> Id is INAVLID!");
        }
        return wmrObjs;
    }

    /**
     * The whole array of child objects is built natively in one call. Unlike the id-based methods,
     * this needs no per-child WmrObject construction by the caller.
     */
    public WmrObject[] getChildrenWithVirtualNode(boolean isPED) {
        WmrObject[] wmrObjs = null;
        if (mWmrObjId != INVALID_ID) {
            wmrObjs = nativeGetChildrenWithVirtualNode(mWmrObjId, isPED);
            Logger.i(1, TAG, "[getChildrenNodes] -> children num is " + wmrObjs.length);
        } else {
            Logger.e(TAG, "[getChildrenWithVirtualNode] -> Id is INAVLID!");
        }
        return wmrObjs;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("WmrObject [");
        builder.append("mWmrObjId=").append(mWmrObjId);
        builder.append(", level=").append(level);
        builder.append(", specialAdmin=").append(specialAdmin);
        builder.append(", area=").append(area);
        builder.append(", pos=").append(pos);
        builder.append(", chsName=").append(chsName);
        builder.append(", adminCode=").append(adminCode);
        builder.append(", isVirtualObj=").append(isVirtualObj);
        builder.append("]");
        return builder.toString();
    }


    private native static int nativeFindChild(int dalId, String childName);


    private native static AdminBorder nativeGetBorderById(int dalId);

    private native static String nativeGetRegionNameById(int dalId, int districtLevel);


    private native static int nativeGetAdminCodeByWmrId(int wmrObjId);

    private native static int nativeGetNextSibling(int dalId);

    private native static int nativeGetFirstChild(int dalId);
    private native static int nativeGetFirstChildWithVirtualNode(int dalId,
            boolean isPED);

    private native static int nativeGetParent(int dalId);

    private native static int nativeGetChildrenNumber(int dalId);
    private native static int nativeGetChildrenNumberWithVirtualNode(int dalId,
            boolean isPED);

    private native static WmrObject[] nativeGetChildrenWithVirtualNode(int dalObjId,
            boolean isPED);

    /**
     * The object to populate is passed in, so native code works on an instance that already holds
     * its id.
     */
    private native static boolean nativeCreate(int id, WmrObject out);

}
