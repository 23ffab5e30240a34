// Stand-in for the native map engine (libmapbar_navicore): the natives of com.ellaza.navi.CameraSystem
// the guidance reaches. The stand-in's roads carry no traffic cameras, and no user cameras are
// stored.
package com.ellaza.engine;

import com.ellaza.navi.CameraData;
import com.ellaza.navi.CameraSystem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CameraSystem.class)
public class ShadowCameraSystem {

    @Implementation
    protected static CameraData[] nativeGetCameras() {
        return new CameraData[0];
    }

    @Implementation
    protected static int nativeGetUserCameraNum() {
        return 0;
    }
}
