/*
 * Fetches JSON or raw bytes from the device server on a thread pool and reports back through the
 * status form of HttpCallback.onFail. Each public JSON request builds a GET URL with its id
 * URL-encoded by HttpDispatcher.encode and hands it to getJson, which parses the body as UTF-8
 * JSON; getUserHeadImage passes the raw bytes on instead. Both go through fetch, which turns any
 * status other than 200 into HttpStatusException so the callback gets the real status, while every
 * other exception reaches the callback as status -1 with its text.
 */
package com.meldeza.android.welink.wechat.http;

import android.content.Context;

import com.meldeza.android.welink.wechat.api.WechatLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the vendor's WeChat device server (binding the car as a WeChat hardware device).
 * Replies are JSON ({"status":0,...}); failures report the HTTP status, or -1 when there was no
 * reply. Connections are opened through HttpDispatcher, so launcher.server applies.
 */
public class HttpClient2 {
	private static final String TAG = "HttpClient2";
	private static final String DEVICE_HOST = "https://wxdevice.vendor.example/welink/device";

	private final Context mContext;
	/**
	 * Cached pool: each request runs on its own thread, reusing idle ones, so calls return at once
	 * and replies may arrive in any order.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public HttpClient2(Context context) {
		mContext = context;
	}

	/** {status:0, content:{deviceid, qrticket}} */
	public void getQrcodeUrl(String mlinkId, HttpCallback callback) {
		getJson(DEVICE_HOST + "/getqrcode?mlink_id=" + HttpDispatcher.encode(mlinkId), callback);
	}

	/** {status:0, content:{status, open_id}} */
	public void getDevState(String mlinkId, HttpCallback callback) {
		getJson(DEVICE_HOST + "/getstate?mlink_id=" + HttpDispatcher.encode(mlinkId), callback);
	}

	/** {status:0, megs:[...]} */
	public void getDevMsg(String mlinkId, HttpCallback callback) {
		getJson(DEVICE_HOST + "/getmsg?mlink_id=" + HttpDispatcher.encode(mlinkId), callback);
	}

	/** {openid, nickname, ...} */
	public void getDevUserInfo(String openId, HttpCallback callback) {
		getJson(DEVICE_HOST + "/getuserinfo?openid=" + HttpDispatcher.encode(openId), callback);
	}

	public void getUserHeadImage(final String url, final HttpCallback<byte[]> callback) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// A non-200 reply keeps its HTTP status; a connection or read error becomes
					// -1.
					callback.onSuccess(fetch(url));
				} catch (HttpStatusException e) {
					callback.onFail(e.status, e.getMessage());
				} catch (Exception e) {
					callback.onFail(-1, e.toString());
				}
			}
		});
	}

	/**
	 * The callback is raw, so onSuccess receives a JSONObject here.
	 */
	@SuppressWarnings("unchecked")
	private void getJson(final String url, final HttpCallback callback) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					// A body that is not JSON throws here and falls into the generic catch,
					// reported as -1 like a network error.
					result = new JSONObject(new String(fetch(url), StandardCharsets.UTF_8));
				} catch (HttpStatusException e) {
					callback.onFail(e.status, e.getMessage());
					return;
				} catch (Exception e) {
					WechatLog.error(TAG, "request failed " + url + " : " + e);
					callback.onFail(-1, e.toString());
					return;
				}
				// onSuccess runs outside the try, so an exception thrown by the callback is not
				// turned into onFail; it ends the worker task.
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Reads the whole body into memory in 8 KB chunks; the finally disconnects in every case,
	 * including the non-200 throw.
	 */
	private static byte[] fetch(String url) throws Exception {
		HttpURLConnection conn = HttpDispatcher.openConnection(url);
		try {
			int code = conn.getResponseCode();
			// Only 200 is success; any other code, including other 2xx codes, throws.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException(code, "HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Carries the HTTP status so the catch blocks can pass it to onFail(int, String); its message
	 * is "HTTP " plus the code.
	 */
	private static class HttpStatusException extends Exception {
		final int status;

		HttpStatusException(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
