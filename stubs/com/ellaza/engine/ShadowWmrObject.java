// Stand-in for the map engine's region objects (the natives of com.ellaza.mapdal.WmrObject in
// libmapbar_navicore): a Robolectric shadow. Creating an object fills it, through its private
// set(...) as the engine does over JNI, from the region of navi_data.txt with that id (adcode).
// The tree is the regions' parent codes (0: the root), children in the order of the file.
package com.ellaza.engine;

import com.ellaza.mapdal.WmrObject;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WmrObject.class)
public class ShadowWmrObject {

    @Implementation
    protected static boolean nativeCreate(int id, WmrObject out) {
        EngineData.Region r = EngineData.region(id);
        if (r == null) {
            return false;
        }
        try {
            Method set = WmrObject.class.getDeclaredMethod("set", int.class, short.class, boolean.class, int.class,
                    int.class, int.class, int.class, int.class, int.class, String.class, String.class, boolean.class);
            set.setAccessible(true);
            set.invoke(out, id, (short) r.level, false, r.x - r.halfWidth, r.y - r.halfHeight, r.x + r.halfWidth,
                    r.y + r.halfHeight, r.x, r.y, r.name, String.valueOf(r.adcode), false);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int nativeGetFirstChild(int id) {
        for (EngineData.Region r : EngineData.regions()) {
            if (r.parent == id) {
                return r.adcode;
            }
        }
        return WmrObject.INVALID_ID;
    }

    @Implementation
    protected static int nativeGetNextSibling(int id) {
        EngineData.Region self = EngineData.region(id);
        boolean passed = false;
        for (EngineData.Region r : EngineData.regions()) {
            if (r == self) {
                passed = true;
            } else if (passed && r.parent == self.parent) {
                return r.adcode;
            }
        }
        return WmrObject.INVALID_ID;
    }
}
