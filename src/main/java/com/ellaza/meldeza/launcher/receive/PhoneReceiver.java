/*
 * Turns telephony call-state changes into debounced callbacks on a registered
 * DoTelePhonyWorkListener. Each broadcast other than an outgoing-call one registers the listener
 * field with TelephonyManager. Its onCallStateChanged timestamps each state and drops a repeat of
 * the same state within 1000 ms. Idle is also dropped within 500 ms of the last offhook or ringing
 * callback.
 */
package com.ellaza.meldeza.launcher.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话监听
 */
public class PhoneReceiver extends BroadcastReceiver {
	private final long FAST_CLICK_DELAY_TIME = 1000;

	DoTelePhonyWorkListener telePhonyWorkListener;

	/**
	 * Time of the last delivered event for each state; starting at 0 means the first event of each
	 * state always passes the checks.
	 */
	private long timeIntervalRing = 0;
	private long timeIntervalIdle = 0;
	private long timeIntervalOffhook = 0;
	
	// 创建电话监听器
	PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 无呼叫状态
				// Example: ringing delivered at t=10000, idle at t=10300 is dropped because 300 <
				// 500; at t=10600 it is delivered if no idle went out in the previous second.
				if (System.currentTimeMillis() - timeIntervalIdle >= FAST_CLICK_DELAY_TIME
						&& System.currentTimeMillis() - timeIntervalOffhook >= 500 
						&& System.currentTimeMillis() - timeIntervalRing >= 500) {
					timeIntervalIdle = System.currentTimeMillis();
					// The timestamp is already updated above, so a change arriving with no
					// listener set still starts its debounce window.
					if(telePhonyWorkListener != null){
						telePhonyWorkListener.callStateIdle();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机状态，至少有个电话活动
				if (System.currentTimeMillis() - timeIntervalOffhook >= FAST_CLICK_DELAY_TIME) {
					timeIntervalOffhook = System.currentTimeMillis();
					if(telePhonyWorkListener != null){
						telePhonyWorkListener.callStateOffHook();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
				if (System.currentTimeMillis() - timeIntervalRing >= FAST_CLICK_DELAY_TIME) {
					timeIntervalRing = System.currentTimeMillis();
					if(telePhonyWorkListener != null){
						telePhonyWorkListener.callStateRinging();
					}
				}
				break;
			}
		}
	};

	public void setTelePhonyWorkListener(DoTelePhonyWorkListener telePhonyWorkListener) {
		this.telePhonyWorkListener = telePhonyWorkListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// 去电广播不处理
		if (!intent.getAction().equals(
				Intent.ACTION_NEW_OUTGOING_CALL)) {
			// 获得电话服务
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 监听来电信息和正在通话的状态
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public interface DoTelePhonyWorkListener {
		public void callStateIdle();

		public void callStateOffHook();

		public void callStateRinging();
	}
}
