/*
 * Process-wide singleton in front of WeLinkController. App calls go straight to the controller.
 * The controller reports back through the ControllerListener methods, which this class forwards to
 * a single WLMuHelperListener. Data, debug and state callbacks are posted to the handler's thread;
 * car data, touch, data-channel, record-channel and voice-stop events run on the calling thread.
 * destroy clears the singleton, so the next getInstance builds a new controller.
 */
package com.meldeza.android.welink.muapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.meldeza.android.welink.control.GlobalConfig;
import com.meldeza.android.welink.control.Utils;
import com.meldeza.android.welink.control.WelinkCode;
import com.meldeza.android.welink.control.WeLinkController;
import com.meldeza.android.welink.socket.SocketConfig;

import java.security.KeyStore;

public final class WLMuManager implements WelinkCode, WeLinkController.ControllerListener {
	private static WLMuManager instance;
	private WeLinkController controller;

	private boolean started;
	public static boolean isDebug = false;
	private Context context;
	private Handler handler;
	WLMuHelperListener listener;

	private WLMuManager(Context context) {
		// Prepares a Looper on the calling thread when it has none so that new Handler() works;
		// posted callbacks run only while that thread's Looper is looping.
		this.context = context.getApplicationContext();
		if (null == Looper.myLooper())
			Looper.prepare();
		handler = new Handler();
		controller = new WeLinkController(this.context, this);
	}

	private WLMuManager(Context context, String guid) {
		this.context = context.getApplicationContext();
		// A caller without a Looper falls back to the main thread's Looper, so no Looper is
		// prepared here.
		handler = null != Looper.myLooper() ? new Handler() : new Handler(Looper.getMainLooper());
		controller = new WeLinkController(this.context, this, guid);
	}

	/**
	 * [获取单例]
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized WLMuManager getInstance(Context context) {
		// Only the first call constructs. Later calls replace the context field with the
		// application context, but the controller keeps the context it was given at construction.
		if (null == instance) {
			instance = new WLMuManager(context);
		}
		if (context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	public static synchronized WLMuManager getInstance(Context context,
			String guid) {
		// The guid is used only when creating; an existing instance, including one built by the
		// one-argument overload, ignores it.
		if (null == instance) {
			instance = new WLMuManager(context, guid);
		}
		if (context != null) {
			instance.context = context.getApplicationContext();
		}
		return instance;
	}

	/**
	 * [开启WeLink服务]
	 */
	public final void startWeLink() {
		// The started flag makes repeated calls no-ops. stopWeLink clears it and calls
		// controller.restartWeLink, so startWeLink can run again.
		if (!started) {
			started = true;
			controller.startWeLink();
		}
	}

	/**
	 * [停止WeLink服务]
	 */
	public final void stopWeLink() {
		if (started) {
			started = false;
			controller.restartWeLink();
		}
	}

	/**
	 * [向手机发送数据]
	 * 
	 * @param text
	 */
	public final void sendData(String text) {
		controller.sendText(text);
	}

	public final void sendData(byte[] data, int len) {
		controller.sendData(data, len);
	}

	/**
	 * Synchronized on the instance, so concurrent calls to this method run one at a time; the
	 * other send methods are not synchronized.
	 */
	public synchronized final void sendDataToHu(byte[] data, int len) {
		controller.sendDataToHu(data, len);
	}

	@Override
	public final void receiveCarDataFromHu(byte[] data, Object obj) {
		// Forwarded on the caller's thread, not posted to the handler.
		if (null != listener) {
			listener.receiveCarDataFromHu(data, obj);
		}
	}

	/**
	 * [设置使用模块]
	 * 
	 * @param muId
	 */
	public final void setLicense(int muId) {
		controller.setMuMode(muId);
	}

	/**
	 * [销毁]
	 */
	public final void destroy() {
		// Clears the singleton and listener; runnables already posted see the null listener and
		// drop their events.
		controller.destroy();
		instance = null;
		listener = null;
	}

	/**
	 * [设置WeLink事件监听]
	 * 
	 * @param listener
	 */
	public final void setOnWLMuHelperListener(WLMuHelperListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onDataReceive(final String data) {
		if (null != listener) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is checked again inside run because destroy or a null listener
					// may clear it between posting and running.
					if (null != listener) {
						listener.onDataReceive(data);
					}
				}
			});
		}
	}

	@Override
	public final void onDebugText(final String msg) {
		// Debug text is forwarded only while the static isDebug flag is true.
		if (isDebug == true && null != listener) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != listener) {
						listener.onDebugText(msg);
					}
				}
			});
		}
	}

	@Override
	public final void onStateChanged(final int state, final Object arg) {
		if (null != listener) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (null != listener) {
						listener.onStateChanged(state, arg);
					}
				}
			});
		}
	}

	public final void onTouchReceive(int type, int x, int y) {
		if (null != listener) {
			listener.onTouchReceive(type, x, y);
		}
	}

	/**
	 * [启用蓝牙电话功能]
	 */
	public final void enableBluetooth() {
		controller.enableBluetooth();
	}

	public final String getTopAppPackageName() {
		return null;
	}

	public final String getLastAppPackageName() {
		return null;
	}

	/**
	 * [获取手机操作系统类型, iOS/Android/Windows/...]
	 * 
	 * @return
	 */
	public final String getPlatform() {
		return controller.getPlatform();
	}

	/**
	 * [获取连接车机的协议版本]
	 * 
	 * @return
	 */
	public final String getHuVersion() {
		return controller.getHuVersion();
	}

	/**
	 * [获取车机SN码]
	 * 
	 * @return
	 */
	public final String getHuSnCode() {
		return controller.getDeviceId();
	}
	
	public final void adbStartApp(String packagename) {
	}

	@Override
	public final void onReceiveDataChanncel(byte[] buf, int len) {
		if (null != listener) {
			listener.onReceiveDataChanncel(buf, len);
		}

	}

	@Override
	public final void onReceiveRecordDataChanncel(byte[] buf) {
		if (null != listener) {
			listener.onReceiveRecordDataChanncel(buf);
		}
	}

	public final void startRecord() {
		controller.sendStartRecord();
	}

	public final void stopRecord() {
		controller.sendStopRecord();
	}

	public final Boolean isHuSupportRecording() {
		return controller.getSupportRecord();
	}

	public final String getGuid() {
		return controller.getDeviceModel();
	}

	public final boolean isHuSupportCall() {
		return controller.isHuSupportCall();
	}

	public final int getRecordDefault() {
		return controller.getRecordDefault();
	}

	public final String getVersionCode() {
		return controller.getHuInfo();
	}

	public final String gethuLocalDownLoadCode() {
		return controller.getHuLocalDownLoadCode();
	}

	@Override
	public final void onStopPlayVoice(byte[] data) {
		if (listener != null) {
			listener.onStopPlayVoice(data);
		}
	}

	public final void sendVoiceData(byte[] voiceData) {
		controller.sendWifiPcmData(voiceData);
	}

	public final int getLinkMethod() {
		return controller.getLinkMethod();
	}

	public final void startAoa(Intent intent) {
		controller.onUsbIntent(intent);
	}

	// 回传车机数据
	public final void sendCarDataToHu(byte[] data) {
		// With GlobalConfig.DEBUG set, a timestamped line is appended to a file under /Test before
		// the data is sent.
		if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(Utils.formatTime(System.currentTimeMillis())
					+ "=sendCarDataToHu--->",
					"/Test/sendCarDataToHu.txt", true);
		controller.sendCarData(data);
	}

	public final WLMuParam getWLMuParam() {
		return controller.getMuParam();
	}

	// 证书
	public final void setServerCertInfo(KeyStore keyStore, String pwd) {
		// Certificate data goes to the SocketConfig singleton, not to the controller.
		SocketConfig.getInstance().setServerCertInfo(keyStore, pwd);
		if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(
					Utils.formatTime(System.currentTimeMillis())
							+ "===setServerCertInfo===store==" + keyStore,
					"/Test/AoaSSLChannelMuController.txt", true);
	}

	public final void setClientCertInfo(KeyStore keyStore, String pwd) {
		SocketConfig.getInstance().setClientCertInfo(keyStore, pwd);
		if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(
					Utils.formatTime(System.currentTimeMillis())
							+ "===setClientCertInfo===store==" + keyStore,
					"/Test/AoaSSLChannelMuController.txt", true);
	}

	// 传回视频数据
	public final void onCallBack(int len, byte[] VedioData) {
		controller.sendVoiceData(VedioData);
		if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(
					Utils.formatTime(System.currentTimeMillis())
							+ "---------onCallBack===VedioData---->"
							+ VedioData.length,
					"/Test/onCallBack.txt", true);
	}

	// 开启连上的车机发送屏幕数据
	public final void isStartVideo(boolean isStart) {
		controller.onResume(isStart);
	}

	public final void onScreenNoUpdate() {
		controller.onScreenNotUpdate();
	}

	public final void setPhoneWH(int mCapWidthTest, int mCapHeightTest) {
		controller.setPhoneSize(mCapWidthTest, mCapHeightTest);
	}

	public final void setH264WH(int mWidth, int mHeight) {
		// These static fields are read by LicenseManager.notifyResult into every license command,
		// so a size set later appears only in later commands.
		GlobalConfig.phoneHeight = mHeight;
		GlobalConfig.phoneWidth = mWidth;
		if (GlobalConfig.DEBUG)
			Utils.writeTxtToFile(
					Utils.formatTime(System.currentTimeMillis())
							+ "===setH264WH--mHeight--->"
							+ GlobalConfig.phoneHeight + "----mWidth--->"
							+ GlobalConfig.phoneWidth, "/Test/AOA.txt", true);
	}

	public final void destroyReceiver() {
		controller.closeMsgChannel();
	}

	public final void setUdpType(String guid) {
		// The guid is passed to the controller as its server name only when a controller exists;
		// debug builds also log it to a file.
		if (controller != null) {
			controller.setServerName(guid);
			if (GlobalConfig.DEBUG)
				Utils.writeTxtToFile(
						Utils.formatTime(System.currentTimeMillis())
								+ "---------setUdpType---->" + guid,
						"/Test/WIFI.txt", true);
		}
	}

	public final void isSendUdp(Boolean iswifi2p) {
		if (controller != null)
			if (GlobalConfig.DEBUG)
				Utils.writeTxtToFile(
						Utils.formatTime(System.currentTimeMillis())
								+ "---------isSendUdp---->" + iswifi2p,
						"/Test/WIFI.txt", true);
	}
}
