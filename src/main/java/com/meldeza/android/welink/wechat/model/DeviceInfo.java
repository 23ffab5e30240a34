package com.meldeza.android.welink.wechat.model;

/**
 * The WeChat hardware device id and the QR ticket that binds it.
 */
public class DeviceInfo {
	private String deviceid;
	private String qrticket;

	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getQrticket() {
		return qrticket;
	}

	public void setQrticket(String qrticket) {
		this.qrticket = qrticket;
	}

	@Override
	public String toString() {
		return "DeviceInfo{" + "deviceid=" + deviceid + ", " + "qrticket=" + qrticket + "}";
	}
}
