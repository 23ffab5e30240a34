/*
 * A singleton that, after init, registers one broadcast receiver for four OBD actions. It forwards
 * each received action name and its "data" string extra to the engine while holding
 * NativeEnv.SyncObject. cleanup unregisters the receiver. A second init without an intervening
 * cleanup is ignored with a warning, and cleanup before any init does nothing.
 */
package com.ellaza.mapdal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the OBD service's broadcasts (NativeEnv.Action) and passes their data to the
 * engine.
 */
final class OBDManager {
	private static final String TAG = "[OBDManager]";
	private Context mContext = null;
	private BroadcastReceiver mReceiver = null;

	private OBDManager() {
	}

	private static class InstanceHolder {
		private static final OBDManager instance = new OBDManager();
	}

	static OBDManager getInstance() {
		return InstanceHolder.instance;
	}

	void init(Context context) {
		if (mReceiver != null) {
			Logger.w(TAG, "[init] has been initialized");
			return;
		}
		mContext = context;
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The extra is null when the broadcast carries no "data"; it is passed on as is.
				String data = intent.getStringExtra("data");
				Logger.d(TAG, "[onReceive] " + action);
				synchronized (NativeEnv.SyncObject) {
					nativeOnObdEvent(action, data);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(NativeEnv.Action.OBD2_CONNECT_FAILED);
		filter.addAction(NativeEnv.Action.OBD2_STARTSERVER_FAILED);
		filter.addAction(NativeEnv.Action.OBD2_ALARMDATA_UPDATED);
		filter.addAction(NativeEnv.Action.OBD2_REALTIMEDATA_UPDATED);
		// Only senders holding NativeEnv.Permission.OBD2_DATA_UPDATED reach this receiver; the
		// null handler makes onReceive run on the main thread.
		mContext.registerReceiver(mReceiver, filter, NativeEnv.Permission.OBD2_DATA_UPDATED, null);
	}

	void cleanup() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			mContext = null;
		}
	}

	private static native void nativeOnObdEvent(String action, String data);
}
