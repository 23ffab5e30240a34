/*
 * Holds one device-server message: its id and type, the target device id and type, the user it
 * concerns, and a location as DeviceLocInfo. Only user can be read back through a getter; the
 * other fields are seen only through toString.
 */
package com.meldeza.android.welink.wechat.model;

/**
 * A message the device server delivered for the device.
 */
public class DeviceMsg {
	private String msg_id;
	private String msg_type;
	private String device_id;
	private String device_type;
	private String user;
	private DeviceLocInfo info;

	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setInfo(DeviceLocInfo info) {
		this.info = info;
	}

	@Override
	public String toString() {
		// The nested location is printed through DeviceLocInfo's own toString, and a null info
		// prints as "null".
		return "DeviceMsg{" + "msg_id=" + msg_id + ", " + "msg_type=" + msg_type + ", " + "device_id=" + device_id + ", " + "device_type=" + device_type + ", " + "user=" + user + ", " + "info=" + info + "}";
	}
}
