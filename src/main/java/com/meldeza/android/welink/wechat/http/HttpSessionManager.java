/*
 * Keeps the session cookies in a java.net CookieManager that accepts cookies from any host, and
 * mirrors the whole store as one JSON string in the preferences after each reply. The constructor
 * reloads that string, so any new instance, including one made after release, starts with the
 * cookies of the last session. HttpDispatcher calls getCookieHeader before each request and
 * saveCookies after each reply; the public methods lock the instance, so cookie reads and writes
 * do not interleave.
 */
package com.meldeza.android.welink.wechat.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meldeza.android.welink.wechat.api.WechatLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Holds the cookies of the web WeChat session. They are also kept in the preferences
 * "WeLinkWeChatCookie" so that a saved login still works after a restart.
 */
public class HttpSessionManager {
	private static final String TAG = "HttpSessionManager";
	private static final String PREFS = "WeLinkWeChatCookie";
	private static final String KEY_COOKIES = "WeChatHttpCookies";

	private static HttpSessionManager sInstance;

	private final SharedPreferences mPrefs;
	private final CookieManager mCookieManager;

	private HttpSessionManager(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// A null store makes CookieManager use its default in-memory store; ACCEPT_ALL keeps every
		// cookie a reply sets.
		mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
		load();
	}

	public static synchronized HttpSessionManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpSessionManager(context);
		}
		return sInstance;
	}

	/** Drops the in-memory instance; the saved cookies stay. */
	public static synchronized void release() {
		sInstance = null;
	}

	/** The Cookie header for a request to uri, or null. */
	public synchronized String getCookieHeader(URI uri) {
		List<HttpCookie> cookies = mCookieManager.getCookieStore().get(uri);
		if (cookies.isEmpty()) {
			return null;
		}
		// Only name=value pairs are sent, joined by "; ", the form a Cookie request header takes.
		StringBuilder sb = new StringBuilder();
		for (HttpCookie cookie : cookies) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append("=").append(cookie.getValue());
		}
		return sb.toString();
	}

	/** Stores the Set-Cookie headers of a reply from uri. */
	public synchronized void saveCookies(URI uri, Map<String, List<String>> headers) {
		try {
			// put reads the Set-Cookie headers; the full store is then rewritten to the
			// preferences on every reply, even one that sets no cookie.
			mCookieManager.put(uri, headers);
			save();
		} catch (Exception e) {
			// Failures are only logged, so a bad cookie header never fails the request.
			WechatLog.errorWithThrowable(TAG, "saveCookies failed", e);
		}
	}

	public synchronized void clear() {
		mCookieManager.getCookieStore().removeAll();
		mPrefs.edit().remove(KEY_COOKIES).commit();
	}

	/**
	 * Each cookie is saved with the URI it was stored under; of its attributes only path is kept,
	 * so domain and expiry are not restored.
	 */
	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (URI uri : mCookieManager.getCookieStore().getURIs()) {
				for (HttpCookie cookie : mCookieManager.getCookieStore().get(uri)) {
					JSONObject obj = new JSONObject();
					obj.put("uri", uri.toString());
					obj.put("name", cookie.getName());
					obj.put("value", cookie.getValue());
					obj.put("path", cookie.getPath() == null ? "/" : cookie.getPath());
					array.put(obj);
				}
			}
		} catch (Exception e) {
			WechatLog.errorWithThrowable(TAG, "save cookies failed", e);
		}
		// On an error part way through, the cookies collected so far are still written.
		mPrefs.edit().putString(KEY_COOKIES, array.toString()).commit();
	}

	private void load() {
		String saved = mPrefs.getString(KEY_COOKIES, "");
		if (TextUtils.isEmpty(saved)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				HttpCookie cookie = new HttpCookie(obj.getString("name"), obj.getString("value"));
				cookie.setPath(obj.optString("path", "/"));
				// Restored as version 0, the Netscape cookie format.
				cookie.setVersion(0);
				mCookieManager.getCookieStore().add(new URI(obj.getString("uri")), cookie);
			}
		} catch (Exception e) {
			// A bad entry stops loading at that point; cookies read before it stay in the store.
			WechatLog.errorWithThrowable(TAG, "load cookies failed", e);
		}
	}
}
