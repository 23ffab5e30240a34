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

	public UserCameraData() {
	}

	public UserCameraData(int id, int x, int y, int type, short speedLimit, String name, String userData) {
		this.id = id;
		this.position = new Point(x, y);
		this.type = type;
		this.speedLimit = speedLimit;
		this.name = name;
		this.userData = userData;
	}
}
