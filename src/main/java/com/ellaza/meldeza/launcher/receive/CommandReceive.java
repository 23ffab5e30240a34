/*
 * Routes broadcasts to the launcher's MainActivity, branching on the intent action. Network
 * changes drive page messages, the network dialog and CarUpdateManager. Screen-off and
 * user-present broadcasts toggle Configs.isScreenOff and the car display limit. JSON command
 * extras are parsed to set the voice module or to answer a WeLink state query, and battery and
 * Bluetooth changes are passed on as page messages. Any action not matched earlier hands its
 * COMMAND_DATA extra to mActivity.onCommandReceive.
 */
package com.ellaza.meldeza.launcher.receive;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.GlobalConfig;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.manager.CarUpdateManager;
import com.ellaza.meldeza.launcher.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.manager.XiMaPlayer;
import com.ellaza.meldeza.launcher.util.CommonUtil;
import com.ellaza.meldeza.launcher.util.JsonStringUtils;
import com.ellaza.meldeza.launcher.view.aitalkpage.service.SoundRecordManager;
import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.meldeza.android.welink.muapi.WLMuManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 说明： 处理指定意图事件
 */
public class CommandReceive extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
	private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
	/**
	 * True until the first ACTION_BATTERY_CHANGED reaches this instance; a new instance delays its
	 * first broadcast again.
	 */
	private boolean isFirstPower=true;

	/**
	 * Every branch reports through this activity, which is supplied at construction.
	 */
	private MainActivity mActivity;

	public CommandReceive(MainActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			//获取WIFI信息
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
			
			//获取移动数据信息
			NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A missing network of either type leaves its state null. The branches below then
			// match only if wifi is connected, so with wifi down and either info missing nothing
			// is sent.
			NetworkInfo.State mobileState = mobileInfo != null ? mobileInfo.getState() : null;

			/*如果WIFI和移动数据信息度不为空，WIFI信息不是连接状态，移动数据是连接状态>>自动关闭流量连接提示窗*/
			if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED == mobileState) {
				// 流量连接
				mActivity.sendToPage(1, 215, null);
				mActivity.sendToPage(1,
						12, null);
				PopDialogManager.getInstance(mActivity)
						.closeNetWorkDialog();
				mActivity
						.sendToPage(10016,
								34, null);
				// The mobile branch passes false and the wifi branch passes true, so
				// CarUpdateManager learns whether the new link is wifi. onNetTypeChanged is used
				// while isConnect is set, and checkDownload otherwise.
				if (Configs.IS_MAIN_CHECK) {
					if (CarUpdateManager.isConnect) {
						CarUpdateManager.getInstance(mActivity).onNetTypeChanged(
								false);
					} else {
						CarUpdateManager.getInstance(mActivity).checkDownload(
								false);
					}
				}
				mActivity.sendToPage(1,
						51, Integer.valueOf(1));
				 
			} else if (wifiState != null && mobileState != null
					&& NetworkInfo.State.CONNECTED != wifiState
					&& NetworkInfo.State.CONNECTED != mobileState) {
				// 无网流量未开
				mActivity.sendToPage(1, 216, null);
				mActivity.sendToPage(1, 11,
						null);
				mActivity.sendToPage(10018,
						216, null);
				// With neither link connected, dialog 2 is queued, and dialog 18 is queued too
				// when PlatformManager reports a login for 0.
				PopDialogManager.getInstance(mActivity).addDialogID(
						2);
							if(PlatformManager.getInstance(mActivity).isLogin(0)){
								PopDialogManager.getInstance(mActivity).addDialogID(
										18);
							}
				

			} else if ((wifiState != null && NetworkInfo.State.CONNECTED == wifiState)) {
				// wifi连接
				mActivity.sendToPage(1, 214, null);
				mActivity.sendToPage(1,
						12, null);
				PopDialogManager.getInstance(mActivity)
						.closeNetWorkDialog();
				mActivity
						.sendToPage(10016,
								34, null);
				if (Configs.IS_MAIN_CHECK) {
					if (CarUpdateManager.isConnect) {
						CarUpdateManager.getInstance(mActivity).onNetTypeChanged(
								true);
					} else {
						CarUpdateManager.getInstance(mActivity).checkDownload(
								true);
					}
				}
				mActivity.sendToPage(1,
						51, Integer.valueOf(1));
			}
		} else if(action.equals(Intent.ACTION_SCREEN_OFF)){
			// The recording dialog is dismissed only when no car is connected.
			Configs.isScreenOff = true;
			if(!Configs.isConnectCar){
				SoundRecordManager.getSoundRecordManager().dismiss();
			}
			mActivity.toCarShowLimit(true);
		}else if(action.equals(Intent.ACTION_SCREEN_ON)){
			// 亮屏时不处理
		}else if(action.equals(Intent.ACTION_USER_PRESENT)){
			// The flag is cleared on unlock (ACTION_USER_PRESENT), not on ACTION_SCREEN_ON, so a
			// lit but locked screen still counts as off.
			Configs.isScreenOff = false;
			mActivity.toCarShowLimit(false);
		}else if(action.equals("com.meldeza.action.AITALK_COMMAND_SEND")){
			String commdata = intent
					.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			if (!TextUtils.isEmpty(commdata)) {
				try {
					// Expects {"command":{"method":"setModuleName","extData":{"name":"X"}}}. A
					// missing level stops the walk, and a JSON error is swallowed by the empty
					// catch.
					JSONObject obj = new JSONObject(commdata);
					if (obj.has("command")) {
						obj = obj.getJSONObject("command");
						if (obj.has("method")) {
							String method = obj
									.getString("method");
							if (method.equals("setModuleName")
									&& obj.has("extData")) {
								obj = obj.getJSONObject("extData");
								if (obj.has("name")) {
									String mCurModuleName = obj
											.getString("name");
									SoundRecordManager.getSoundRecordManager()
											.setCurModuleName(mCurModuleName);
									// Empty names and "MeldeZaHome" only update
									// SoundRecordManager; any other name also switches the mu
									// channel to the tab that Configs maps it to.
									if(!TextUtils.isEmpty(mCurModuleName) && !mCurModuleName.equals("MeldeZaHome")){
										mActivity
												.sendMuChannel(Configs.getTabByModuleName(mCurModuleName));
									}

								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
			WLMuManager.getInstance(mActivity)
					.sendData(JsonStringUtils.toExitWelink(false));
			WLMuManager.getInstance(mActivity).destroy();
		} else if (action.equals("com.meldeza.action.COMMAND_SEND")) {
			String commdata = intent
					.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			if (!TextUtils.isEmpty(commdata)) {
				try {
					JSONObject obj = new JSONObject(commdata);
					// isNull is true both for a missing key and for a JSON null, so either one
					// stops processing.
					if (!obj.isNull("command")) {
						obj = obj.getJSONObject("command");
						if (!obj.isNull("method")) {
							String method = obj
									.getString("method");
							// The method name is matched ignoring case, and the answer is
							// broadcast on COMMAND_RESULT with the current Configs.isConnectCar
							// value.
							if(method.equalsIgnoreCase("getWeLinkState")){
								CommonUtil.sendCommandBroadCast(context,
										"com.meldeza.action.COMMAND_RESULT","WeLink","onWeLinkState",Configs.isConnectCar);
							}
						}
					}
				} catch (Exception e) {
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {// 充电状态改变
			// The first battery broadcast after construction is posted 3000 ms later on a Handler
			// bound to the looper of the thread running onReceive; later broadcasts go straight to
			// the activity. The Runnable captures this intent, so the delayed message carries the
			// same extras.
			if(isFirstPower){
				isFirstPower = false;
				// 首次收到时延时3秒再分发
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mActivity.sendToPage(1,
								200, intent);
					}
				}, 3000);
			}else{
				mActivity.sendToPage(1,
						200, intent);
			}
		} else if (action
				.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {
			// 蓝牙连接状态改变
			int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE",0);
			// A missing extra defaults to 0, which equals BluetoothProfile.STATE_DISCONNECTED, so
			// it is reported as a disconnect; the connecting and disconnecting states send
			// nothing.
			if (BluetoothProfile.STATE_CONNECTED == state) {
				mActivity.sendToPage(1,
						206, null);
			} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
				mActivity.sendToPage(1,
						207, null);
			}
		}else if (action
				.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
			// 蓝牙连接状态改变
			int state = intent.getIntExtra(
					"android.bluetooth.profile.extra.STATE", 0);
			// Headset profile changes map to the same two page messages as A2DP, so the receiving
			// page cannot tell the two profiles apart.
			if (BluetoothProfile.STATE_CONNECTED == state) {
				mActivity.sendToPage(1,
						206, null);
			} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
				mActivity.sendToPage(1,
						207, null);
			}
		}else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			// Each known reason is matched but none of them triggers any work, and unknown reasons
			// are ignored too.
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				// home键处理点击事件
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				// 长按home键处理点击事件
			} else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
				// 锁屏按钮点击屏蔽
			} else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
				// 长按home键处理点击事件
			}
		} else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
			Locale.getDefault().getLanguage();
			
		} else {
			// Music is paused on an ACL disconnect only when the protocol check passes and
			// something is playing: play state 3, XiMaPlayer or LocalMusicPlayer.
			if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)&&GlobalConfig.isBTProtocolSupport()){
				if(mActivity.getPlayState() == 3||
						XiMaPlayer.getInstance(mActivity).isPlaying()||
						LocalMusicPlayer.getInstance(mActivity).isPlaying()){
					LogManager.d("music", "CommandReceive onReceive : ACTION_ACL_DISCONNECTED PAUSE_MUSIC");
					mActivity.sendToPage(1, 30, null);
					
				}
			}
			// 收到数据命令
			String extra = intent
					.getStringExtra("com.meldeza.extra.COMMAND_DATA");
			// Every action that reaches this branch, the ACL disconnect included, is then
			// forwarded. extra is null when the intent has no COMMAND_DATA. CommandReceive passes
			// true here, while GeneralReceive passes false.
			mActivity.onCommandReceive(extra, true);
		}

	}

}
