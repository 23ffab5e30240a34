/*
 * Builds the JSON strings the launcher sends to the head unit, one method per command. Nearly
 * every method passes a method name and a small extData object to build, which wraps them in the
 * shared envelope. ext turns alternating key and value arguments into that extData object.
 * getID3Data and getID3ProgressData are the exceptions: they return bare track-info and progress
 * objects without the envelope.
 */
package com.ellaza.meldeza.launcher.util;

import com.ellaza.meldeza.launcher.LogManager;
import com.ellaza.meldeza.launcher.model.NaviGuidInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON commands the launcher sends to the head unit:
 * {"moduleName":"WeLink","version":0,"platform":"android","command":{"method":…,"extData":{…}}}.
 */
public class JsonStringUtils {
	private static final String TAG = "JsonStringUtils";
	private static final String MODULE_NAME = "WeLink";

	/**
	 * A null extData becomes an empty object, so the key is always present. If a put fails, the
	 * error is logged and the fields added so far are returned.
	 */
	private static String build(String method, JSONObject extData) {
		JSONObject json = new JSONObject();
		try {
			json.put("moduleName", MODULE_NAME);
			json.put("version", 0);
			json.put("platform", "android");
			JSONObject command = new JSONObject();
			command.put("method", method);
			command.put("extData", extData == null ? new JSONObject() : extData);
			json.put("command", command);
		} catch (JSONException e) {
			LogManager.e(TAG, method + " " + e.getMessage());
		}
		return json.toString();
	}

	/**
	 * Arguments come in pairs, and each even-position argument must be a String key; a lone
	 * trailing key is ignored, so ext("a", 1, "b") gives {"a":1}.
	 */
	private static JSONObject ext(Object... keyValues) {
		JSONObject extData = new JSONObject();
		try {
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				// A null value is stored as JSONObject.NULL because put with a plain null would
				// remove the key; this way the car sees "key":null.
				extData.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
			}
		} catch (JSONException e) {
			LogManager.e(TAG, e.getMessage());
		}
		return extData;
	}

	/** Leave the link; isBack tells the car to go back to its own home screen only. */
	public static String toExitWelink(boolean isBack) {
		// Both true and false are sent, so the receiver can tell them apart.
		return build("exitWeLink", ext("isBack", isBack));
	}

	/** Dial a number through the car's Bluetooth phone. */
	public static String toCarTelphone(String number) {
		return build("onTelphone", ext("number", number));
	}

	/** Tab shown on the car: 0 home, 2 navi, 3 phone, 4 music, 5 message, 6 more. */
	public static String onMuChannel(int channel) {
		return build("onMuChannel", ext("channel", channel));
	}

	public static String toCarChangeMuteState(int state) {
		return build("onChangeMuteState", ext("muteState", state));
	}

	public static String toCarOpenMedia() {
		return build("openMedia", null);
	}

	public static String toCarStopPlayPCM(int active) {
		return build("stopPlayPCM", ext("active", active));
	}

	public static String toMediaState(int type, int status) {
		return build("onMediaState", ext("type", type, "status", status));
	}

	/** Navigation state: 1 started, 0 ended. */
	public static String toNaviState(int state) {
		return build("onNaviState", ext("state", state));
	}

	public static String toReleaseBtMusic(int release) {
		return build("releaseBtMusic", ext("release", release));
	}

	public static String toStopNaviToCar() {
		return build("stopNavi", null);
	}

	public static String toGuiDataToCar(NaviGuidInfo info) {
		// info must not be null. The remaining distance and current speed come from its integer
		// getters.
		return build("onNaviGuideData", ext("name", info.getName(), "nextName", info.getNextName(),
				"icon", info.getIcon(), "distanceToTurn", info.getDistanceToTurn(),
				"remainDistance", info.getIntRemainDistance(), "remainTime", info.getRemainTime(),
				"limitSpeed", info.getLimitSpeed(), "currSpeed", info.getIntCurrSpeed()));
	}

	public static String toTurnByTurn(int speedLimit, int currentSpeed, double nextProgress, String currentRoadName,
			int turnIcon, String roadName, int roadDistance, int remainDistance, String remainTime) {
		// nextProgress is the only double field; every other number goes out as an int or a
		// string.
		return build("onTurnByTurn", ext("speedLimit", speedLimit, "currentSpeed", currentSpeed,
				"nextProgress", nextProgress, "currentRoadName", currentRoadName, "turnIcon", turnIcon,
				"roadName", roadName, "roadDistance", roadDistance, "remainDistance", remainDistance,
				"remainTime", remainTime));
	}

	/** Ask the car to open its Bluetooth settings. */
	public static String toJumpBlue() {
		return build("jumpBluetooth", null);
	}

	/** Microphone request: method is "onApplyMic" or "onReleaseMic". */
	public static String toMICAddressJson(String method) {
		// Any method name passed in is sent with an empty extData.
		return build(method, null);
	}

	/** Touch back-channel (HID) of the car's screen. */
	public static String hidTouch(boolean enabled, int angle, int x, int y, int w, int h) {
		// Sends the on/off flag with the angle and the x, y, w, h values of the touch area, in
		// that order.
		return build("onHidTouch", ext("enabled", enabled, "angle", angle, "x", x, "y", y, "w", w, "h", h));
	}

	/** Screen projection state: 1 started, 2 stopped. */
	public static String onRecordingScreenState(int state) {
		return build("onRecordingScreenState", ext("state", state));
	}

	/**
	 * Track information sent with command 11 (ID3), lyrics as a list of lines.
	 */
	public static String getID3Data(String source, String singer, String song, String album, List lyrics,
			int albumWidth, int albumHeight, int duration, int count, String index, int playMode) {
		JSONObject json = new JSONObject();
		try {
			json.put("source", source);
			json.put("singer", singer);
			json.put("song", song);
			json.put("album", album);
			// Without lyrics the key is left out; each line goes through String.valueOf, so a null
			// line becomes the text "null".
			if (lyrics != null) {
				JSONArray array = new JSONArray();
				for (Object line : lyrics) {
					array.put(String.valueOf(line));
				}
				json.put("lyrics", array);
			}
			json.put("albumWidth", albumWidth);
			json.put("albumHeight", albumHeight);
			json.put("duration", duration);
			json.put("count", count);
			// Through put, a null string such as index or singer removes the key instead of
			// sending null.
			json.put("index", index);
			json.put("playMode", playMode);
		} catch (JSONException e) {
			LogManager.e(TAG, "getID3Data " + e.getMessage());
		}
		return json.toString();
	}

	/** Play progress sent with command 12. */
	public static String getID3ProgressData(long currentPosition, int playMode) {
		JSONObject json = new JSONObject();
		try {
			// currentPosition is stored as a long, so positions beyond the int range keep their
			// value.
			json.put("currentPosition", currentPosition);
			json.put("playMode", playMode);
		} catch (JSONException e) {
			LogManager.e(TAG, "getID3ProgressData " + e.getMessage());
		}
		return json.toString();
	}
}
