// Stand-in for iFlytek MSC SDK: com.iflytek.cloud.util.ResourceUtil (path of an engine resource).
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, res, path
    }

    /** MSC's form "fo|<file>" for an asset, "fo|<path>" for a file path. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        if (type == RESOURCE_TYPE.path) {
            return "fo|" + path;
        }
        return "fo|" + path + "|" + type.name();
    }
}
