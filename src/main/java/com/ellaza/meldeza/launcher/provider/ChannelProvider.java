/*
 * Builds GET URLs for a news service's channel list, news lists and article content, and hands
 * each one to the base Provider's getDataFromNet along with a request code. The constructor fixes
 * a client id once, taken from the device id or else ANDROID_ID, and only the channel request
 * sends it. Query strings come from the shared getParams helper, and the access key is then
 * appended by hand. Every response goes through NewsParser, which wraps the raw body without
 * parsing it.
 */
package com.ellaza.meldeza.launcher.provider;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ChannelProvider extends Provider {
	
	
	/**
	 * Device identifier sent as clientId by getCustomChannelList; the constructor fills it in
	 * before any request method can run.
	 */
	private String clientId="";

	public static final int   REQUEST_GET_CHANNEL=201;
	public static final int   REQUEST_GET_TODAYNEWS=202;
	public static final int REQUEST_GET_NEWCONTENT = 3;
	
	
	public ChannelProvider(Context context) {
		super(context);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imeistring= tm.getDeviceId();  
        // Falls back to Settings.Secure.ANDROID_ID when getDeviceId gives null or an empty string.
        if(TextUtils.isEmpty(imeistring)){ 
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);   
            clientId=android_id;
           
        }else{
        	clientId=imeistring;
        }  
	}

	/**
	 * Always tags its response with REQUEST_GET_CHANNEL, while the other request methods take the
	 * code from the caller.
	 */
	public MyHttpHandler getCustomChannelList(){
		String url = "https://service.example/opentsp/cms/api/news/channel";
	
		Map<String, Object> paramValues = new HashMap<String, Object>();
		paramValues.put("language", "zh_CN");
		paramValues.put("cata", "json");
		paramValues.put("userid", "YOUR_USER_ID");
		// getParams already supplies the leading "?", so the hand-written tail has to start with
		// "&".
		url+=(getParams("get",paramValues));
		url+="&clientId="+clientId+"&ak=YOUR_ACCESS_KEY";
		return getDataFromNet(HttpHandler.HttpRequestType.GET, REQUEST_GET_CHANNEL, -1,
				url);
	}
	/**
	 * Joins the map into key=value pairs separated by "&", and puts "?" in front only when method
	 * is "get" in any letter case. For example, "get" with {cata=json, userid=u} gives
	 * "?cata=json&userid=u", "post" gives "cata=json&userid=u", and an empty map gives "". Pairs
	 * follow the HashMap's iteration order, which is not fixed. Values are turned into text by
	 * concatenation, so 4 becomes "4" and false becomes "false".
	 */
	public static String getParams(String method,
			Map<String, Object> paramValues) {
		String params = "";
        Set<String> key = paramValues.keySet();
        String beginLetter = "";
        if (method.equalsIgnoreCase("get")) {
            beginLetter = "?";
        }
        for (Iterator<String> it = key.iterator(); it.hasNext();) {
            String s = it.next();
            // An empty params marks the first pair, which takes the prefix instead of "&".
            if (params.equals("")) {
                params += beginLetter + s + "=" + paramValues.get(s);
            } else {
                params += "&" + s + "=" + paramValues.get(s);
            }
        }
        return params;
    }
	/**
	 * Asks for a page of four items without content for one channel; requestcode is passed through
	 * so the caller chooses which code the response carries.
	 */
	public MyHttpHandler getTodayNewsList(int channelid,int requestcode){
		String url = "https://service.example/opentsp/cms/api/news/newslist";
		Map<String, Object> paramValues = new HashMap<String, Object>();
		paramValues.put("channelId", channelid) ;
		paramValues.put("cata", "json");
		paramValues.put("userid", "YOUR_USER_ID");
		paramValues.put("pageSize", 4);
		paramValues.put("ReturnContent", false);
		url+=(getParams("get",paramValues));
		url+="&ak=YOUR_ACCESS_KEY";
		System.out.println("========getTodayNewsList==url:::"+url);
		return getDataFromNet(HttpHandler.HttpRequestType.GET, requestcode, -1, url);
	}
	/**
	 * Same query as getTodayNewsList plus lng and lat, which concatenation writes in Java double
	 * format, so 116.4 becomes "116.4".
	 */
	public MyHttpHandler getLocNewsList(int channelid,double lon,double lat,int requestcode){
		String url = "https://service.example/opentsp/cms/api/news/newslist";
		Map<String, Object> paramValues = new HashMap<String, Object>();
		paramValues.put("channelId", channelid) ;
		paramValues.put("cata", "json");
		paramValues.put("userid", "YOUR_USER_ID");
		paramValues.put("pageSize", 4);
		paramValues.put("ReturnContent", false);
		paramValues.put("lng", lon);
		paramValues.put("lat", lat);
		url+=(getParams("get",paramValues));
		url+= "&ak=YOUR_ACCESS_KEY";
		Log.i("TAG", "zzzzzzzzzzzzz="+url);
		return getDataFromNet(HttpHandler.HttpRequestType.GET, requestcode, -1, url);
	}
	public MyHttpHandler getNewsContent(String newsid,int requestcode){
		String url = "https://service.example/opentsp/cms/api/news/content";
		Map<String, Object> paramValues = new HashMap<String, Object>();
		paramValues.put("newsId", newsid) ;
		paramValues.put("cata", "json");
		paramValues.put("userid", "YOUR_USER_ID");
		url+=(getParams("get",paramValues));
		url+="&ak=YOUR_ACCESS_KEY";
		System.out.println("========getTodayNewsList==url:::"+url);
		return getDataFromNet(HttpHandler.HttpRequestType.GET, requestcode, -1, url);
	}
	@Override
	public ResultParser createResultParser() {
		// The base Provider gets its parser here, so every response of this provider goes through
		// NewsParser.
		return new NewsParser();
	}
	/**
	 * Does no JSON work. A non-null body becomes response code 1 with the text stored as is, and a
	 * null body becomes code 0. The body is logged only when isDebug is set.
	 */
	private class NewsParser extends ResultParser {
		@Override
		public ProviderResult parseResult(int requestCode, int requestTaskId,
				String data) {
			String responseStr = data;
			ProviderResult mPr = new ProviderResult();
			if (responseStr != null) {
				try {
					mPr = new ProviderResult();
					mPr.setResponseStr(responseStr);
					mPr.setResponseCode(1);
					if (isDebug)
						Log.e("Provider", responseStr);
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
