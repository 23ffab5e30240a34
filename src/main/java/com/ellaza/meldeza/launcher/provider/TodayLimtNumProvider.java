/*
 * Builds requests for driving-restriction data: today's restricted numbers for a city, the list of
 * cities with restrictions, and the restriction info for one plate in one city. Each method sends
 * a fixed request code (LIMIT_NUMBER, LIMIT_CITY_LIST or LIMIT_CAR_INFO) through getDataFromNet,
 * so the response shows which query it answers. DianPingParser then wraps every reply as raw text.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TodayLimtNumProvider extends Provider {
	/**	今日限号	 */
	public static final int LIMIT_NUMBER = 200;
	/**	限行城市列表	 */
	public static final int LIMIT_CITY_LIST = 201;
	/**	车辆限行信息	 */
	public static final int LIMIT_CAR_INFO = 202;

	public TodayLimtNumProvider(Context context) {
		super(context);

	}

	/**
	 * 获取今日限号
	 * 
	 * @param cityName
	 * @return
	 */
	public MyHttpHandler getTodayLimtNumData(String cityName) {
		String url = "https://service.example/opentsp/cms/api/carlimit/search?tp=46_1&ch=utf-8&ak=YOUR_ACCESS_KEY";
		String cc = "";
		try {
			// The city name is percent-encoded as UTF-8 so that non-ASCII names survive in the
			// query. If encoding throws, cc stays "" and the request goes out with an empty ct
			// value.
			cc = URLEncoder.encode(cityName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url += "&ct=" + cc;
		return getDataFromNet(HttpHandler.HttpRequestType.GET, LIMIT_NUMBER, -1,
				url);
	}

	/**
	 * 获取限行城市列表
	 * 
	 * @return
	 */
	public MyHttpHandler getLimitCityList() {
		// Takes no arguments; the whole URL, key included, is fixed.
		String url = "https://traffic.example/limitline/p1/city?apiKey=YOUR_API_KEY";
		return getDataFromNet(HttpHandler.HttpRequestType.GET, LIMIT_CITY_LIST,
				-1, url);
	}

	/**
	 * 获取车辆限行信息
	 * 
	 * @return
	 */
	public MyHttpHandler getLimitCarInfo(String cityCode, String number) {
		StringBuffer url = new StringBuffer("https://traffic.example/limitline/p1/getlimitInfoList");
		String limitInfo = "";
		try {
			// The JSON is built, not pasted, and then URL-encoded, so a plate such as "京A12345"
			// reaches the server as one value.
			limitInfo = URLEncoder.encode(new JSONArray().put(new JSONObject().put("cityCode", cityCode)
					.put("number", number)).toString(), "UTF-8");
		} catch (JSONException | UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If building or encoding threw, limitInfo is still "" and the parameter goes out empty.
		// For cityCode "c1" and number "n1", the value decodes to
		// [{"cityCode":"c1","number":"n1"}].
		url.append("?limitInfoReuest=" + limitInfo);
		url.append("&apiKey=YOUR_API_KEY");
		return getDataFromNet(HttpHandler.HttpRequestType.GET, LIMIT_CAR_INFO,
				-1, url.toString());
	}

	@Override
	public ResultParser createResultParser() {
		return new DianPingParser();
	}

	/**
	 * A non-null body gets response code 1 and is stored both as the reason and as the response
	 * string; a null body gets code 0.
	 */
	private class DianPingParser extends ResultParser {
		@Override
		public ProviderResult parseResult(int requestCode, int requestTaskId,
				String data) {
			String responseStr = data;
			ProviderResult mPr = new ProviderResult();
			if (responseStr != null) {
				try {
					mPr = new ProviderResult();
					mPr.setReason(responseStr);
					mPr.setResponseStr(responseStr);
					mPr.setResponseCode(1);
					return mPr;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mPr.setResponseCode(0);

			return mPr;
		}

	}
}
