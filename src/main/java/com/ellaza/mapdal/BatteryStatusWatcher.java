/*
 * A single process-wide instance registers a receiver for the battery-changed broadcast once and
 * passes each update to the engine under the native lock; cleanup unregisters it so that init can
 * register again.
 */
package com.ellaza.mapdal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Tells the engine the battery level and whether the device is charging, so it can lower its
 * work on a low battery.
 */
final class BatteryStatusWatcher {
	private Context mContext = null;
	private BroadcastReceiver mReceiver = null;

	private BatteryStatusWatcher() {
	}

	private static class InstanceHolder {
		private static final BatteryStatusWatcher instance = new BatteryStatusWatcher();
	}

	static BatteryStatusWatcher getInstance() {
		return InstanceHolder.instance;
	}

	void init(Context context) {
		// A second init while registered is ignored and keeps the first context.
		if (mReceiver != null) {
			return;
		}
		mContext = context;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				// A full battery counts as charging too.
				boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;
				// The level is scaled to a percentage, e.g. level 45 of scale 50 gives 90; a
				// missing level or a zero scale sends -1.
				int percent = (level >= 0 && scale > 0) ? level * 100 / scale : -1;
				synchronized (NativeEnv.SyncObject) {
					nativeBatteryStatusChanged(percent, charging);
				}
			}
		};
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	void cleanup() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			mContext = null;
		}
	}

	private static native void nativeBatteryStatusChanged(int percent, boolean charging);
}
