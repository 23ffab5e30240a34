/*
 * Turns a suggestion reply into PoiObj entries, one for each array element and in array order.
 * Missing pieces are tolerated, while a body that is not valid JSON makes the result null.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.util.Log;

import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the suggestion searches. An online reply {"suggestions":[{name,address,district,
 * location,naviLocation}]} becomes a List of PoiObj; null when it cannot be read.
 */
public abstract class AbSuggestSearchControl implements ISearchControl {

	@Override
	public Object onLineParse(String response) {
		if (response == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(response);
			List<PoiObj> list = new ArrayList<PoiObj>();
			// A reply without a suggestions array gives an empty list, not null, so it still
			// counts as a successful reply.
			JSONArray array = json.optJSONArray("suggestions");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					PoiObj poi = new PoiObj();
					// optString gives a default for a missing field instead of throwing, so one
					// incomplete entry does not fail the whole reply.
					poi.setName(obj.optString("name"));
					poi.setAddress(obj.optString("address"));
					poi.setDistrict(obj.optString("district"));
					poi.setLocation(obj.optString("location"));
					poi.setNaviLocation(obj.optString("naviLocation"));
					list.add(poi);
				}
			}
			return list;
		} catch (Exception e) {
			Log.e("LLL", "suggest onLineParse--->" + e.getMessage());
			return null;
		}
	}
}
