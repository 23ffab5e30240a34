package com.ellaza.android.location;

/**
 * Settings of a LocationClient. The priority is a mask of sources, one hex digit each:
 * 0x1 GPS, 0x10 network (4369 = 0x1111 asks for every source, 1 for GPS only).
 */
public class LocationClientOption {
	public static final int SOURCE_GPS = 0x1;
	public static final int SOURCE_NETWORK = 0x10;

	public enum HostType {
		WIRELESS
	}

	private int mPriority = SOURCE_GPS | SOURCE_NETWORK;
	private int mScanSpanGPS = 1000;
	private int mScanSpanNetWork = 15000;
	private int mResultType;
	private HostType mHostType = HostType.WIRELESS;
	private String mGPSCoorType;

	public int getPriority() {
		return mPriority;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public int getScanSpanGPS() {
		return mScanSpanGPS;
	}

	/** Interval of GPS updates in ms. */
	public void setScanSpanGPS(int span) {
		mScanSpanGPS = span;
	}

	public int getScanSpanNetWork() {
		return mScanSpanNetWork;
	}

	/** Interval of network updates in ms. */
	public void setScanSpanNetWork(int span) {
		mScanSpanNetWork = span;
	}

	public void setResultType(int type) {
		mResultType = type;
	}

	public void setHostType(HostType type) {
		mHostType = type;
	}

	public void setGPSCoorType(String type) {
		mGPSCoorType = type;
	}
}
