/*
 * Holds the one global switch that turns the AIDL service's debug logging on or off.
 */
package com.ellaza.aidl;

public class AidlDebugConfig {
    public static boolean enabled = false;
}
