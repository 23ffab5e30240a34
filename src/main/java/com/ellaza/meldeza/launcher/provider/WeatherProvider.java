/*
 * Requests a location-based weather forecast and identifies the device by a client id that the
 * constructor picks from the device id or, failing that, ANDROID_ID. getWeatherData writes every
 * parameter into the URL by hand. DianPingParser wraps each reply as raw text, with code 1 when
 * there is a body and 0 when there is none.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.LogManager;

public class WeatherProvider extends Provider {
	
	
	private String clientId="";

	public WeatherProvider(Context context) {
		super(context);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeistring= tm.getDeviceId();  
        // A null or empty device id switches the client id to ANDROID_ID.
        if(TextUtils.isEmpty(imeistring)){  
        	
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);   
            clientId=android_id;
           
        }else{
        	clientId=imeistring;
        }  
	}

	public MyHttpHandler getWeatherData( String periodType, double lng,
			double lat) {
		String url = "https://service.example/opentsp/cms/api/weather/forecastByLocation";
		// periodType is inserted as given, and the coordinates are written in Java double format,
		// so lng 116.4 gives "lng=116.4".
		url += "?language=zh_CN&periodType="+periodType+"&lng="+lng+"&lat="+lat+"&userid=YOUR_USER_ID&cata=json"+"&clientId="+clientId+"&ak=YOUR_ACCESS_KEY";
		LogManager.d("weather", "apiUrl:" + url);
		// The request code is the literal 200 rather than a named constant.
		return getDataFromNet(HttpHandler.HttpRequestType.GET, 200, -1,
				url);
	}

	@Override
	public ResultParser createResultParser() {
		return new DianPingParser();
	}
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
