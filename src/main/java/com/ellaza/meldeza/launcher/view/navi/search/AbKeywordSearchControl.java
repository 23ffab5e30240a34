/*
 * Turns a JSON search response into a SearchResult for the concrete search controls that extend
 * it, which supply the request side of ISearchControl. onLineParse reads the top-level fields,
 * then the optional corrections, pois, districtSwap and cities blocks, and hands each POI, with
 * its nested children, to jsonToPoi. Any parse failure yields null rather than a partial result.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.util.Log;

import com.ellaza.meldeza.launcher.view.navi.bean.City;
import com.ellaza.meldeza.launcher.view.navi.bean.DistrictSwap;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbKeywordSearchControl implements ISearchControl {

	@Override
	public Object onLineParse(String response) {
		Object result;
		if (response == null) {
			result = null;
		} else {
			SearchResult searchResult = new SearchResult();
			try {
				JSONObject mJsonObject = new JSONObject(response);
				// optString and optInt never throw for missing keys; absent fields come back as an
				// empty string or 0.
				searchResult.setFilter(mJsonObject.optString("filter"));
				searchResult.setPoiStyle(mJsonObject.optString("poiStyle"));
				searchResult.setTopicName(mJsonObject.optString("topicName"));
				searchResult.setSearchType(mJsonObject
						.optString("searchType"));
				searchResult.setTotalCount(mJsonObject.optInt("totalCount"));
				searchResult.setTotal(mJsonObject.optInt("total"));
				searchResult.setStatusCode(mJsonObject.optInt("statusCode"));
				searchResult.setStatusInfo(mJsonObject
						.optString("statusInfo"));
				searchResult.setDataType(mJsonObject.optInt("dataType"));

				// Each entry is cast to String, so a non-string element throws ClassCastException
				// and the catch below discards the whole result.
				if (null != mJsonObject.optJSONArray("corrections")) {
					searchResult.setCorrections(new ArrayList<String>());
					JSONArray array = mJsonObject
							.optJSONArray("corrections");
					for (int j = 0; j < array.length(); j++) {
						searchResult.getCorrections()
								.add((String) array.get(j));
					}

				}

				if (null != mJsonObject.optJSONArray("pois")) {
					JSONArray array = mJsonObject
							.optJSONArray("pois");
					searchResult.setPois(new ArrayList<PoiObj>());

					// Each top-level POI gets the response's topicName and a flag that is true
					// only when dataType is 27.
					for (int j = 0; j < array.length(); j++) {
						searchResult.getPois().add(
								jsonToPoi(array.getJSONObject(j),
										searchResult.getTopicName(),
										searchResult.getDataType() == 27));
					}
				}

				// Only the raw centerPoint and border strings are stored; DistrictSwap parses them
				// when getCenter or getRect is called. citycode is not filled here.
				if (null != mJsonObject
						.optJSONObject("districtSwap")) {

					JSONObject districtSwap = mJsonObject
							.optJSONObject("districtSwap");

					searchResult
							.setDistrictSwap(new DistrictSwap());

					searchResult.getDistrictSwap().centerPoint = districtSwap
							.optString("centerPoint");

					searchResult.getDistrictSwap().parents = districtSwap
							.optString("parents");

					searchResult.getDistrictSwap().name = districtSwap
							.optString("name");

					searchResult.getDistrictSwap().adcode = districtSwap
							.optString("adcode");

					searchResult.getDistrictSwap().border = districtSwap
							.optString("border");

					searchResult.getDistrictSwap().level = districtSwap.optInt("level");
				}

				if (null != mJsonObject.optJSONArray("cities")) {
					JSONArray cities = mJsonObject
							.optJSONArray("cities");

					searchResult
							.setCitySuggestions(new ArrayList<City>());

					for (int j = 0; j < cities.length(); j++) {
						// A non-object entry gives null here and the next line throws, which the
						// catch turns into a null result for the whole response.
						JSONObject city = cities.optJSONObject(j);
						City city2 = new City();
						city2.name = city.optString("name");
						city2.adcode = city.optString("adcode");
						city2.centerPoint = city.optString("centerPoint");
						city2.num = city.optInt("num");

						searchResult.getCitySuggestions().add(city2);
					}
				}
				return searchResult;
			} catch (Exception e) {
				Log.e("LLL", "onLineParse--->" + e.getMessage());
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	/**
	 * Copies scalar POI fields with opt getters, so missing values become "", 0 or, for distance,
	 * NaN cast to float. A children object maps keys to arrays of POIs, each converted by
	 * recursion with the flag forced to false.
	 */
	private PoiObj jsonToPoi(JSONObject obj, String topicName, boolean isPark) {
		PoiObj childPoi = new PoiObj();
		childPoi.setName(obj.optString("name"));
		childPoi.setDistrict(obj.optString("district"));
		childPoi.setType(obj.optInt("typeCode"));
		childPoi.setPrice(obj.optString("price"));
		childPoi.chargerNum = obj.optInt("chargerNum");
		childPoi.electricBoxNum = obj.optInt("electricBoxNum");
		childPoi.setOil92Price(obj.optString("oilPrice"));
		childPoi.payment = obj.optString("payment");
		childPoi.setRank(obj.optString("rank"));
		childPoi.setAddress(obj.optString("address"));
		childPoi.setNaviLocation(obj.optString("naviLocation"));
		childPoi.setLocation(obj.optString("location"));
		childPoi.setDistance((float) obj.optDouble("distance"));
		if (obj.optJSONObject("children") != null) {
			Iterator<?> iterator2 = obj.optJSONObject("children").keys();
			// childMap is created whenever a children object exists, so it stays empty when every
			// array is empty; keys with empty arrays are left out.
			childPoi.childMap = new HashMap<>();
			while (iterator2.hasNext()) {
				String key = iterator2.next().toString();
				// A key whose value is not an array gives null and length() throws; the caller's
				// catch handles it.
				JSONArray jsonArray = obj.optJSONObject("children")
						.optJSONArray(key);
				if (jsonArray.length() > 0) {
					List<PoiObj> poiList = new ArrayList<>();
					for (int i = 0; i < jsonArray.length(); i++) {
						try {
							poiList.add(jsonToPoi(jsonArray.getJSONObject(i),
									topicName, false));
						} catch (JSONException e) {
							// Wrapping keeps this method free of checked exceptions; onLineParse
							// catches the RuntimeException.
							throw new RuntimeException(e);
						}
					}
					childPoi.childMap.put(key, poiList);
				}
			}
		}

		return childPoi;
	}
}
