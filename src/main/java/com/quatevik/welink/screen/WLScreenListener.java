package com.quatevik.welink.screen;

/**
 * Events of the full-screen mirroring service.
 */
public interface WLScreenListener {
    /** Display rotation, Surface.ROTATION_0..ROTATION_270 as 0..3. */
    void onRotation(int rotation);

    /** Package of the app now in front. */
    void currentAPPPackageName(String packageName);
}
