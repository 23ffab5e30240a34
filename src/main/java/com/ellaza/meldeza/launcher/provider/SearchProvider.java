package com.ellaza.meldeza.launcher.provider;

import android.content.Context;

import com.ellaza.android.model.ProviderResult;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.Provider;
import com.ellaza.android.provider.ResultParser;
import com.ellaza.meldeza.launcher.view.aitalkpage.model.PhoneContact;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Requests of the launcher's own service (login token, campaign config, the voice assistant's
 * contact/WeChat look-ups, contact upload) and of the Ximalaya API. The reply body is handed to
 * the listener as it is (as the response string and the reason).
 */
public class SearchProvider extends Provider {
	/** Request codes, passed back to the listener. */
	public static final int SEARCH = 1;
	public static final int REFRESH_TOKEN = 12;
	public static final int PHONE_BOOK_SEARCH = 13;
	public static final int WECHAT_SEARCH = 14;
	public static final int UPLOAD_CONTACT = 15;

	private static final String HOST = "https://service.launcher.example/welink";
	private static final String REFRESH_TOKEN_URL = HOST + "/user/refreshToken";
	private static final String PHONE_BOOK_URL = HOST + "/aitalk/phonebook/search?text=";
	private static final String WECHAT_URL = HOST + "/aitalk/wechat/search?";
	private static final String UPLOAD_CONTACT_URL = HOST + "/aitalk/phonebook/upload?contacts=";

	/** The running Ximalaya request, for xiMaCancle. */
	private MyHttpHandler mXiMaHandler;

	public SearchProvider(Context context) {
		super(context);
	}

	private static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** GET of a service URL (e.g. the campaign config). */
	public MyHttpHandler search(String url) {
		return getDataFromNet(HttpHandler.HttpRequestType.GET, SEARCH, -1, url);
	}

	/** Renews the login token of the user; the reply carries the new token and nickname. */
	public MyHttpHandler refershToken(String userId, String token) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Power-User-Id", userId);
		headers.put("X-Auth-Token", token);
		setHeaders(headers);
		return getDataFromNet(HttpHandler.HttpRequestType.GET, REFRESH_TOKEN, -1, REFRESH_TOKEN_URL);
	}

	/** Finds the contacts an utterance names (from the uploaded phone book). */
	public MyHttpHandler phoneBookSearchTTSText(String text) {
		return getDataFromNet(HttpHandler.HttpRequestType.GET, PHONE_BOOK_SEARCH, -1, PHONE_BOOK_URL + encode(text));
	}

	/** Finds the WeChat contacts or groups matching a field and its value. */
	public MyHttpHandler wechatSearchTTSText(String filterField, String filterContent) {
		return getDataFromNet(HttpHandler.HttpRequestType.GET, WECHAT_SEARCH, -1,
				WECHAT_URL + "filterField=" + encode(filterField) + "&filterContent=" + encode(filterContent));
	}

	/** Sends the phone book (name, phone) so that contact look-ups can match it. */
	public MyHttpHandler uploadPhoneContact(List<PhoneContact> contacts) {
		JSONArray array = new JSONArray();
		try {
			for (PhoneContact contact : contacts) {
				JSONObject obj = new JSONObject();
				obj.put("name", contact.getName());
				obj.put("phone", contact.getPhone());
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getDataFromNet(HttpHandler.HttpRequestType.POST, UPLOAD_CONTACT, -1,
				UPLOAD_CONTACT_URL + encode(array.toString()));
	}

	/** A Ximalaya API request; a running one is cancelled first. */
	public MyHttpHandler xiMaRequest(int requestCode, String url) {
		xiMaCancle();
		mXiMaHandler = getDataFromNet(HttpHandler.HttpRequestType.GET, requestCode, -1, url);
		return mXiMaHandler;
	}

	public void xiMaCancle() {
		if (mXiMaHandler != null) {
			mXiMaHandler.cancel(true);
			mXiMaHandler = null;
		}
	}

	@Override
	public ResultParser createResultParser() {
		return new ResultParser() {
			@Override
			public ProviderResult parseResult(int requestCode, int requestTaskId, String data) {
				ProviderResult result = new ProviderResult();
				result.setResponseCode(0);
				result.setResponseStr(data);
				// The radio search reads the body as the reason, as the other providers set it.
				result.setReason(data);
				return result;
			}
		};
	}
}
