package com.ellaza.meldeza.launcher.manager;

import android.content.Context;

import com.ellaza.android.statistics.api.MapbarMobStat;
import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.constants.StatisticsConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage statistics of the launcher. Nothing is counted until InitManager.initMobstat has set the
 * statistics up (MainApplication.isInitMobstat).
 */
public class StatisticsManager {
	private static final String TAG = "Statistics";

	/** Start time of each running module, by label. */
	private static final HashMap<String, Long> sModuleStart = new HashMap<String, Long>();

	private static boolean isOn() {
		return MainApplication.isInitMobstat;
	}

	private static void event(String eventId, String key, String value) {
		LogManager.i(TAG, eventId + " " + key + "=" + value);
	}

	/** Starts (isStart) or ends the time of a module; the end logs the time spent. */
	public static void onEvent_ModuleTime(Context context, String label, boolean isStart, long time) {
		if (!isOn() || label == null) {
			return;
		}
		synchronized (sModuleStart) {
			if (isStart) {
				sModuleStart.put(label, time);
			} else {
				Long start = sModuleStart.remove(label);
				if (start != null && time >= start) {
					event(label, "duration", String.valueOf(time - start));
				}
			}
		}
	}

	/** Pauses (isStart false) or resumes the time of the module shown under the voice page. */
	public static void onShowPageModuleTime(Context context, boolean isStart, String label) {
		onEvent_ModuleTime(context, label, isStart, System.currentTimeMillis());
	}

	/** Ends every running module time, at the given time. */
	public static void onDestoryModuleTime(Context context, long time) {
		if (!isOn()) {
			return;
		}
		HashMap<String, Long> running;
		synchronized (sModuleStart) {
			running = new HashMap<String, Long>(sModuleStart);
			sModuleStart.clear();
		}
		for (Map.Entry<String, Long> entry : running.entrySet()) {
			if (time >= entry.getValue()) {
				event(entry.getKey(), "duration", String.valueOf(time - entry.getValue()));
			}
		}
	}

	public static void onEvent_View_OnClick(Context context, String viewName) {
		if (isOn()) {
			event(StatisticsConstants.Event_ID_OnClick, StatisticsConstants.Event_Key_Launcher_OnClick, viewName);
		}
	}

	public static void onEvent_ModuleOpen(Context context, String moduleName) {
		if (isOn()) {
			event(StatisticsConstants.Event_ID_ModuleOpen, "module", moduleName);
		}
	}

	public static void onEvent_Aitalk_OpenApp(Context context, String packageName) {
		if (isOn()) {
			event(StatisticsConstants.Event_ID_OpenApp, StatisticsConstants.Event_Key_Aitalk_OpenApp, packageName);
		}
	}

	public static void onStatisticsPageStart(Context context, String pageName) {
		if (isOn()) {
			MapbarMobStat.onPageStart(context, pageName);
		}
	}

	public static void onStatisticsPageEnd(Context context, String pageName) {
		if (isOn()) {
			MapbarMobStat.onPageEnd(context, pageName);
		}
	}

	/** Time label of the module the current page belongs to, or null for none. */
	public static String getCurrentModuleType(MainActivity activity) {
		switch (activity.getCurrentPagePosition()) {
		case 20001:
		case 20005:
			return StatisticsConstants.Label_Navigation_ModuleTime;
		case 3:
			return StatisticsConstants.Label_Phone_ModuleTime;
		case 4:
			return StatisticsConstants.Label_MeldeZaMessage_ModuleTime;
		case 10016:
			return StatisticsConstants.Label_QQMusic_ModuleTime;
		case 10017:
			return StatisticsConstants.Label_LocalMusic_ModuleTime;
		case 10002:
			return StatisticsConstants.Label_DynamicNearby_ModuleTime;
		default:
			return null;
		}
	}
}
