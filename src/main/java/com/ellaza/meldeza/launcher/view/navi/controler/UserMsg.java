/*
 * Keeps navigation settings and user places in one private SharedPreferences file, reached through
 * getPrefs on every call. Settings are plain ints and booleans, each getter carrying its own
 * default. Home and company are single JSON objects. History destinations, search words and
 * favourites are JSON arrays that each method reads, changes and writes back whole. Places are
 * saved by poiToJson with only name, address and position, so phone numbers and display positions
 * are lost on a round trip. Writes use apply, which updates the in-memory preferences at once, so
 * a following read in the same process already sees the change.
 */
package com.ellaza.meldeza.launcher.view.navi.controler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.MainApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Navigation settings and user data (home, company, history destinations, search words) kept
 * in the "navi_user_msg" preferences.
 */
public class UserMsg {
	private static final String PREF = "navi_user_msg";
	/**
	 * History keeps at most 20 places; addToArray drops the oldest beyond that.
	 */
	private static final int MAX_HIS_DEST = 20;
	/**
	 * Search words are capped at 20; saveSuggestWords keeps the front, newest, entries.
	 */
	private static final int MAX_SUGGEST = 20;
	/** Default car position: Beijing, Tian'anmen. */
	public static final Point DEFAULT_POINT = new Point(11639750, 3990850);

	private static SharedPreferences getPrefs() {
		return MainApplication.getInstance().getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	private static JSONObject poiToJson(PoiFavorite poi) throws JSONException {
		JSONObject obj = new JSONObject();
		// Null names and addresses are stored as empty strings, which indexOfHisDest relies on
		// when it compares names.
		obj.put("name", poi.name == null ? "" : poi.name);
		obj.put("address", poi.address == null ? "" : poi.address);
		obj.put("x", poi.pos.x);
		obj.put("y", poi.pos.y);
		return obj;
	}

	private static PoiFavorite jsonToPoi(JSONObject obj) throws JSONException {
		// A stored entry without x or y throws here; missing names and addresses read back as
		// empty strings.
		PoiFavorite poi = new PoiFavorite(new Point(obj.getInt("x"), obj.getInt("y")));
		poi.name = obj.optString("name");
		poi.address = obj.optString("address");
		return poi;
	}

	private static PoiFavorite getPoi(String key) {
		// An unset key gives null, and so does stored text that is not valid JSON.
		String s = getPrefs().getString(key, null);
		if (s == null) {
			return null;
		}
		try {
			return jsonToPoi(new JSONObject(s));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void savePoi(String key, PoiFavorite poi) {
		// Saving null clears the place instead of storing an empty entry.
		if (poi == null) {
			getPrefs().edit().remove(key).apply();
			return;
		}
		try {
			getPrefs().edit().putString(key, poiToJson(poi).toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static PoiFavorite getHomeAddress() {
		return getPoi("home");
	}

	public static void saveHomeAddress(PoiFavorite poi) {
		savePoi("home", poi);
	}

	public static PoiFavorite getComAddress() {
		return getPoi("company");
	}

	public static void saveComAddress(PoiFavorite poi) {
		savePoi("company", poi);
	}

	public static Point getMyCarPosition() {
		SharedPreferences sp = getPrefs();
		// Each coordinate falls back to DEFAULT_POINT on its own.
		return new Point(sp.getInt("car_x", DEFAULT_POINT.x), sp.getInt("car_y", DEFAULT_POINT.y));
	}

	public static void saveMyCarPosition(Point p) {
		getPrefs().edit().putInt("car_x", p.x).putInt("car_y", p.y).apply();
	}

	public static int getMapZoomLevel() {
		// Zoom 12 is used until a level has been stored under "zoom_level".
		return getPrefs().getInt("zoom_level", 12);
	}

	/** 1 day, 2 night, 3 automatic. */
	public static int getMapNightMode() {
		return getPrefs().getInt("night_mode", 1);
	}

	public static void saveMapNightMode(int mode) {
		getPrefs().edit().putInt("night_mode", mode).apply();
	}

	/** Guidance mode: 0 off, 1 highway, 2 full. */
	public static int getSpekerMode() {
		return getPrefs().getInt("speker_mode", 2);
	}

	public static void saveSpekerMode(int mode) {
		getPrefs().edit().putInt("speker_mode", mode).apply();
	}

	/** Car marker mode: 0 north up, 1 heading up, 2 3D. */
	public static int getMapNaviType() {
		return getPrefs().getInt("navi_type", 0);
	}

	public static void saveMapNaviType(int type) {
		getPrefs().edit().putInt("navi_type", type).apply();
	}

	public static boolean getEyeSpekerEnable() {
		return getPrefs().getBoolean("eye_speker", true);
	}

	public static void saveEyeSpekerEnable(boolean enable) {
		getPrefs().edit().putBoolean("eye_speker", enable).apply();
	}

	public static boolean getTmcSpekerEnable() {
		return getPrefs().getBoolean("tmc_speker", true);
	}

	public static void saveTmcSpekerEnable(boolean enable) {
		getPrefs().edit().putBoolean("tmc_speker", enable).apply();
	}

	public static boolean getEnableTmc() {
		return getPrefs().getBoolean("enable_tmc", false);
	}

	public static void saveEnableTmc(boolean enable) {
		getPrefs().edit().putBoolean("enable_tmc", enable).apply();
	}

	public static boolean getSearchRouteOffline() {
		return getPrefs().getBoolean("route_offline", true);
	}

	public static void saveSearchRouteOffline(boolean offline) {
		getPrefs().edit().putBoolean("route_offline", offline).apply();
	}

	/** Avoid congestion (routes with traffic). */
	public static boolean getCongestion() {
		return getPrefs().getBoolean("congestion", false);
	}

	public static void saveCongestion(boolean b) {
		getPrefs().edit().putBoolean("congestion", b).apply();
	}

	/** Route rule of RoutePlan: 0 recommended, 1 shortest, 2 fastest, 3 economic. */
	public static int getRule() {
		return getPrefs().getInt("rule", 0);
	}

	/** Avoid highways. */
	public static boolean getHighSpeed() {
		return getPrefs().getBoolean("avoid_high_speed", false);
	}

	public static void saveHighSpeed(boolean b) {
		getPrefs().edit().putBoolean("avoid_high_speed", b).apply();
	}

	/** Avoid ferries. */
	public static boolean getFerry() {
		return getPrefs().getBoolean("avoid_ferry", false);
	}

	public static void saveFerry(boolean b) {
		getPrefs().edit().putBoolean("avoid_ferry", b).apply();
	}

	public static boolean getHandMapZoomEnable() {
		return getPrefs().getBoolean("hand_zoom", true);
	}

	public static void saveHandMapZoomEnable(boolean enable) {
		getPrefs().edit().putBoolean("hand_zoom", enable).apply();
	}

	public static boolean getLocationMsgDisturbEnable() {
		return getPrefs().getBoolean("location_msg_disturb", false);
	}

	public static void saveLocationMsgDisturbEnable(boolean enable) {
		getPrefs().edit().putBoolean("location_msg_disturb", enable).apply();
	}

	/** True once the last route was ended, so it is not offered again. */
	public static boolean isExitNaviRoute() {
		// Defaults to true, so with nothing stored there is no route to offer.
		return getPrefs().getBoolean("exit_navi_route", true);
	}

	public static void saveExitNaviRoute(boolean exit) {
		getPrefs().edit().putBoolean("exit_navi_route", exit).apply();
	}

	/** History destinations as a JSON array of {name,address,x,y}, oldest first. */
	public static String getHisDest() {
		return getPrefs().getString("his_dest", "[]");
	}

	private static JSONArray getHisDestArray() {
		try {
			// Unreadable history is treated as empty, so the next write replaces it.
			return new JSONArray(getHisDest());
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static int indexOfHisDest(JSONArray array, PoiFavorite poi) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			// A history match needs the same x, y and name, e.g. two names at one point are kept
			// as two entries.
			if (obj != null && obj.optInt("x") == poi.pos.x && obj.optInt("y") == poi.pos.y
					&& obj.optString("name").equals(poi.name == null ? "" : poi.name)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean hasHisDestByPoi(PoiFavorite poi) {
		return indexOfHisDest(getHisDestArray(), poi) >= 0;
	}

	/** Moves an existing history destination to the end (most recent). */
	public static void updateDestPoi(PoiFavorite poi) {
		// Removes the match first and then appends, so an existing place moves to the newest end;
		// a place not found is simply appended.
		JSONArray array = getHisDestArray();
		int index = indexOfHisDest(array, poi);
		if (index >= 0) {
			array.remove(index);
		}
		addToArray(array, poi);
	}

	public static void addHisDest(PoiFavorite poi) {
		// Appends even if an equal entry exists; updateDestPoi is the variant that removes the
		// match first.
		addToArray(getHisDestArray(), poi);
	}

	public static List<PoiFavorite> getHisDestList() {
		List<PoiFavorite> list = new ArrayList<PoiFavorite>();
		JSONArray array = getHisDestArray();
		// Walks the array backwards, so the list comes out newest first; entries that fail to
		// parse are skipped.
		for (int i = array.length() - 1; i >= 0; i--) {
			try {
				list.add(jsonToPoi(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static void clearHisDest() {
		getPrefs().edit().putString("his_dest", "[]").apply();
	}

	private static void addToArray(JSONArray array, PoiFavorite poi) {
		try {
			array.put(poiToJson(poi));
			// Trims from index 0, the oldest end, e.g. a 21st place drops the first one stored.
			while (array.length() > MAX_HIS_DEST) {
				array.remove(0);
			}
			getPrefs().edit().putString("his_dest", array.toString()).apply();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Searched words, most recent first. */
	public static List<String> getSuggestWords() {
		List<String> list = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(getPrefs().getString("suggest_words", "[]"));
			// If a word fails to read, the loop stops and only the words read so far are returned.
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void saveSuggestWords(List<String> words) {
		JSONArray array = new JSONArray();
		// Only the first 20 words are written, so the oldest fall off once the front is full.
		for (int i = 0; i < words.size() && i < MAX_SUGGEST; i++) {
			array.put(words.get(i));
		}
		getPrefs().edit().putString("suggest_words", array.toString()).apply();
	}

	public static boolean hasSuggestByWord(String word) {
		return getSuggestWords().contains(word);
	}

	/** Moves an existing word to the front. */
	public static void updateSuggestWord(String word) {
		List<String> words = getSuggestWords();
		// List.remove(Object) drops only the first equal word; the word is then put in front.
		words.remove(word);
		words.add(0, word);
		saveSuggestWords(words);
	}

	public static void addSuggestWord(String word) {
		List<String> words = getSuggestWords();
		// Adds without removing an earlier copy of the same word.
		words.add(0, word);
		saveSuggestWords(words);
	}

	public static void clearSuggestWords() {
		saveSuggestWords(new ArrayList<String>());
	}

	/** Favourite places, most recent first. */
	public static List<PoiFavorite> getFavorites() {
		List<PoiFavorite> list = new ArrayList<PoiFavorite>();
		try {
			JSONArray array = new JSONArray(getPrefs().getString("favorites", "[]"));
			for (int i = 0; i < array.length(); i++) {
				// An entry that fails to parse ends the loop, keeping the favourites read before
				// it.
				list.add(jsonToPoi(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void saveFavorites(List<PoiFavorite> list) {
		JSONArray array = new JSONArray();
		try {
			for (PoiFavorite poi : list) {
				array.put(poiToJson(poi));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getPrefs().edit().putString("favorites", array.toString()).apply();
	}

	private static int indexOfFavorite(List<PoiFavorite> list, PoiFavorite poi) {
		for (int i = 0; i < list.size(); i++) {
			PoiFavorite p = list.get(i);
			// Favourites match by position alone (Point.equals compares x and y), unlike history,
			// which also compares the name.
			if (p.pos.equals(poi.pos)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean hasFavorite(PoiFavorite poi) {
		return indexOfFavorite(getFavorites(), poi) >= 0;
	}

	/** Adds a place (or moves it to the front). */
	public static void addFavorite(PoiFavorite poi) {
		List<PoiFavorite> list = getFavorites();
		int index = indexOfFavorite(list, poi);
		// An existing favourite at the same position is replaced by the new one and moved to the
		// front.
		if (index >= 0) {
			list.remove(index);
		}
		list.add(0, poi);
		saveFavorites(list);
	}

	public static void deleteFavorite(PoiFavorite poi) {
		List<PoiFavorite> list = getFavorites();
		int index = indexOfFavorite(list, poi);
		// Nothing is written when no favourite matches the position.
		if (index >= 0) {
			list.remove(index);
			saveFavorites(list);
		}
	}
}
