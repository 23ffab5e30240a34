// Stand-in for the native licence library (com.ellaza.license) used by the WeLink licence
// manager. It holds no key and grants no right: every check refuses.
package com.ellaza.license;

public class License {

    /** Rights of the stored licence; 0 means none. */
    public static int getRightNew(LicenseRightNew right) {
        return 0;
    }

    /** Online activation; always refused. */
    public static boolean autoActivateNew() {
        return false;
    }

    public static void cleanup() {
    }
}
