package com.ellaza.navi;

import android.graphics.Point;

/**
 * A camera the user added (see CameraSystem.addUserCamera).
 */
public class UserCameraData {
	public int id;
	public Point position;
	public int type;
	/** km/h */
	public short speedLimit;
	public String name;
	/** The app's own data kept with the camera. */
	public String userData;
}
