/*
 * Watches Wi-Fi network state broadcasts to start or report the end of the IPC SDK connection. On
 * CONNECTED it reads the current SSID and strips the recorder_wifi_check text. When the rest
 * begins with the recorder_wifi_start text and the SDK reports no connection, it asks
 * GolukIPCSdkOperation to connect. On DISCONNECTED it reports the loss whatever network it was.
 */
package com.ellaza.meldeza.launcher.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fgfda.android.launcher.R;
import com.goluk.ipcsdk.main.GolukIPCSdk;
import com.ellaza.meldeza.launcher.recorder.models.operation.GolukIPCSdkOperation;

public class WifiStateChangedReceiver extends BroadcastReceiver {
	/**
	 * Context given at construction; used for resource strings and the GolukIPCSdkOperation
	 * singleton, while the broadcast's own context supplies WifiManager.
	 */
	private Context mContext = null;

	public WifiStateChangedReceiver(Context context) {
		this.mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				String wifiName = wifiInfo.getSSID();
				if (wifiName.contains(mContext.getResources().getString(R.string.recorder_wifi_check))) {
					// Removes every occurrence of the check text, not only a leading or trailing
					// one, before the prefix test below.
					wifiName = wifiName.replace(mContext.getResources().getString(R.string.recorder_wifi_check), "");
				}
				if (wifiName.startsWith(mContext.getString(R.string.recorder_wifi_start))) {
					// Checking the SDK state first keeps repeated CONNECTED broadcasts from
					// starting a second connection.
					if (!GolukIPCSdk.getInstance().getConnectState()) {
						GolukIPCSdkOperation.getInstance(mContext)
								.connectIPC();
					}
				}
			} else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
				// 与行车记录仪wifi断开连接
				GolukIPCSdkOperation.getInstance(mContext).callWifiDisconnected();
			}
		}
	}
}
