/*
 * Holds a single private static boolean, enabled, which starts as true.
 */
package com.meldeza.android.welink.bluetooth.v2;

public final class FeatureFlags {

    private static boolean enabled = true;

}
