package com.ellaza.meldeza.launcher;

import com.ellaza.meldeza.launcher.util.AppUtils;
import com.meldeza.android.welink.wechat.model.ContactInfo;

/**
 * Run-time flags and shared values of the launcher.
 */
public class Configs {

	/** Car-side driving limit is shown: some views lock while it is on. */
	public static boolean IS_LIMIT = false;
	/** Check the head unit's update server when the network comes back. */
	public static boolean IS_MAIN_CHECK = true;
	/** News is being read out. */
	public static boolean NEWSPLAY = false;
	/** The head unit reports its microphone ready for the phone (onHuMicState, MainActivity). */
	public static boolean huMicState = false;
	public static boolean isAiNeedMusicStop = false;
	public static boolean isAitalkMute = false;
	/** The phone app is in the background. */
	public static boolean isBackground = false;
	public static boolean isCache = false;
	/** The launcher is in the background on the car's screen. */
	public static boolean isCarBackground = false;
	/** Connected to the car's head unit. */
	public static boolean isConnectCar = false;
	/** Connected to the car by Bluetooth. */
	public static boolean isConnectCarBT = false;
	public static boolean isConnectCarBTPrompted = false;
	public static boolean isDebug = false;
	public static boolean isHideDisclaimer = false;
	public static boolean isKeyboardStart = false;
	public static boolean isLocalVRState = false;
	public static boolean isLogin = false;
	public static boolean isNaviVRState = false;
	public static boolean isNoWxMessagePlaying = true;
	public static boolean isOnExitAudio = false;
	/** Voice wake-up is on. */
	public static boolean isOpenArouse = true;
	public static boolean isRecorderModule = false;
	/** Reverse camera is shown on the car. */
	public static boolean isRvcState = false;
	public static boolean isScreenOff = false;
	public static boolean isSettingExit = false;
	public static boolean isShowAitalkView = false;
	public static boolean isShowFSPrompt = true;
	public static boolean isShowGuide = false;
	public static boolean isShowMoreAllApp = false;
	public static boolean isShowWXSendView = false;
	public static boolean isTelphoneState = false;
	/** Screen projection to the car is running. */
	public static boolean isVideoRecord = false;
	public static boolean isWebViewFirstLoading = true;
	public static boolean isZh = true;
	/** Navigation voice broadcast is playing. */
	public static boolean navi_Brocast = false;
	public static boolean whitelockState = false;

	/** Filter flag for pages opened by a Ximalaya voice command. */
	public static final int FLAG_XM_VOICE = 1001;
	/** QQ Music login came back successfully (1), cleared after use. */
	public static int LOADSUCESS = 0;
	/** Day/night mode asked for the map, -1 = not set. */
	public static int dayNightMode = -1;
	public static int recordNetworkFlag = 100;

	public static String CAR_BT_MAC_ADD = "";
	public static String NAV_DELETECITY_TIP_CONTENT = "确定删除该城市的离线数据吗？";
	public static String NAV_ROUTE_EXIS = "主人，正在导航中，是否立即结束并启动新的路线规划？";
	public static String NAV_ROUTE_EXIST_CONTENT = "";
	/** Help page address. */
	public static String PROGRAM = "https://service.example/opentsp/help/program.html";
	public static String X_Auth_Nice_Name = "";
	public static String X_Auth_Token = "";

	public static double lat = 0;
	public static double lon = 0;

	/** Contact a WeChat message is being sent to by voice. */
	public static ContactInfo currentContactInfo;
	public static AppUtils.RecordType recordingType = AppUtils.RecordType.phoneRecording;

	/** Phone models that are started with an adb command through the link. */
	private static final String[] ADAPTER_PHONE_MODELS = {};

	/**
	 * Head-unit tab (mu channel) of a module: 0 home, 2 navi, 3 phone, 4 music, 5 message, 6 more.
	 */
	public static int getTabByModuleName(String moduleName) {
		if (moduleName == null) {
			return 0;
		}
		String name = moduleName.toLowerCase();
		if (name.contains("navi") || name.contains("map")) {
			return 2;
		} else if (name.contains("phone") || name.contains("tel")) {
			return 3;
		} else if (name.contains("music") || name.contains("radio") || name.contains("xima")) {
			return 4;
		} else if (name.contains("message") || name.contains("wechat") || name.contains("wx")) {
			return 5;
		} else if (name.contains("more")) {
			return 6;
		}
		return 0;
	}

	public static boolean isAdapterPhone(String model) {
		for (String m : ADAPTER_PHONE_MODELS) {
			if (m.equalsIgnoreCase(model)) {
				return true;
			}
		}
		return false;
	}
}
