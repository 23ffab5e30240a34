/*
 * Process-wide location tracker built on LocationClient that keeps the latest fix for callers that
 * poll instead of listening. The holder class creates the single instance on the first getInstance
 * call. initLocation must run before the start, stop and listener methods, because they all use
 * mLocationClient. Release stops tracking, drops every listener including this one and nulls the
 * client, so initLocation is needed again after it.
 */
package com.ellaza.android.control;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.ellaza.android.location.LocationClient;
import com.ellaza.android.location.LocationClientOption;

public class LocationImpl implements LocationListener {
	private LocationClient mLocationClient;
	private Location lastLocation = null;

	/**
	 * Loaded only when getInstance first touches it; class initialisation guarantees one instance
	 * even with concurrent callers.
	 */
	private static class LocationImplHolder {
		private static final LocationImpl INSTANCE = new LocationImpl();
	}

	public static final LocationImpl getInstance() {
		return LocationImplHolder.INSTANCE;
	}

	public void initLocation(Context aContext) {
		mLocationClient = new LocationClient(aContext);
		mLocationClient.setForbidNetLocBack(true);
		LocationClientOption option = new LocationClientOption();
		option.setPriority(4369);
		option.setScanSpanGPS(500);
		option.setScanSpanNetWork(15 * 1000); // 设置网络定位的时间
		option.setResultType(2);
		option.setHostType(LocationClientOption.HostType.WIRELESS);
		option.setGPSCoorType("wd");
		mLocationClient.setOption(option);
		mLocationClient.addListener(this);
	}

	public void startLocation() {
		// A start while the client is already running calls reStart instead.
		if (!isStart()) {
			mLocationClient.start();
		} else {
			mLocationClient.reStart();
		}
	}

	public void addListener(LocationListener listener) {
		mLocationClient.addListener(listener);
	}

	public void removeListener(LocationListener listener) {
		mLocationClient.removeListener(listener);
	}

	public void removeAllListener() {
		mLocationClient.removeAllListener();
	}

	public void stopLocation() {
		if (isStart()) {
			mLocationClient.stop();
		}
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	public boolean isStart() {
		return mLocationClient.isStarted();
	}

	/**
	 * Registered in initLocation, so lastLocation follows each fix until Release removes this
	 * listener; the last value is kept after that.
	 */
	@Override
	public void onLocationChanged(Location location) {
		this.lastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public void Release() {
		stopLocation();
		removeAllListener();
		mLocationClient = null;
	}
}
