/*
 * Answers connectivity questions from the application's ConnectivityManager through a single
 * lazily made instance. Each check reads the active network at the moment of the call, so no
 * result is kept between calls.
 */
package com.ellaza.meldeza.launcher.view.navi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ellaza.meldeza.launcher.MainApplication;

/**
 * Current network state.
 */
public class NetInfoUtil {
	/**
	 * The holder class is loaded on the first getInstance call, and JVM class initialisation makes
	 * the instance exactly once, even when several threads call at the same time.
	 */
	private static class InstanceHolder {
		private static final NetInfoUtil netInfoUtil = new NetInfoUtil();
	}

	public static NetInfoUtil getInstance() {
		return InstanceHolder.netInfoUtil;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager is treated like having no active network, so both checks then return
		// false.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isNetLinked() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	/** True when the connection in use is mobile data (not Wi-Fi). */
	public boolean isMobileLinked() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

}
