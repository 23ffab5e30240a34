/*
 * Builds each web WeChat request from the URL templates and the session values in
 * WeChatVerifyData, then runs it through request, which connects on a worker thread, reads the
 * body and turns it into text, JSON or bytes. connect attaches the cookies held by
 * HttpSessionManager and stores the ones each reply sets, so the cookies set by the login redirect
 * reach later requests. A generation counter ties each request to cancelAll: a reply is delivered
 * only if no cancel happened since the request was queued. The session POSTs carry a BaseRequest
 * built from the same values, so login must fill them before these calls.
 */
package com.meldeza.android.welink.wechat.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meldeza.android.welink.wechat.api.WeChatUrlConfig;
import com.meldeza.android.welink.wechat.api.WechatLog;
import com.meldeza.android.welink.wechat.model.MemberBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the web WeChat HTTP requests on worker threads and hands the parsed replies to the
 * callbacks (on those threads). cancelAll drops every request in flight: its connection is closed
 * and its callback is never called.
 *
 * All WeChat connections are opened by openConnection. When the system property launcher.server
 * is set (e.g. http://127.0.0.1:8765), it replaces scheme, host and port of every URL; path and
 * query are kept.
 */
public class HttpDispatcher {
	private static final String TAG = "HttpDispatcher";
	private static final String PREFS = "WeLinkWeChatCookie";

	/**
	 * How request converts the reply body: TEXT to a UTF-8 String, JSON to a JSONObject, BYTES as
	 * the raw byte array.
	 */
	private static final int TEXT = 0;
	private static final int JSON = 1;
	private static final int BYTES = 2;

	/**
	 * Defaults set by openConnection; connect then replaces the read timeout with the one each
	 * request passes.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 20000;
	/** The login poll and the sync check are held by the server for about 25 s. */
	private static final int LONG_POLL_TIMEOUT = 40000;
	/**
	 * Most names sent in one batchgetcontact request; the paged methods split longer lists by this
	 * size.
	 */
	private static final int BATCH_SIZE = 50;

	/**
	 * Created lazily under the class lock; release nulls it so the next getInstance builds a new
	 * executor.
	 */
	private static HttpDispatcher sInstance;

	private final Context mContext;
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	/**
	 * Bumped by cancelAll; request captures it when queuing and compares it again after the reply.
	 */
	private final AtomicInteger mGeneration = new AtomicInteger();
	/**
	 * Connections that are connecting or reading, so cancelAll can close them.
	 */
	private final Set<HttpURLConnection> mOpenConnections = Collections.synchronizedSet(new HashSet<HttpURLConnection>());

	private HttpDispatcher(Context context) {
		mContext = context;
	}

	/**
	 * The context of the first call is kept for the life of the instance; contexts passed later
	 * are ignored.
	 */
	public static synchronized HttpDispatcher getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpDispatcher(context);
		}
		return sInstance;
	}

	/** Cancels everything and drops the instance. */
	public static synchronized void release() {
		if (sInstance != null) {
			sInstance.cancelAll();
			// shutdownNow interrupts running workers and the executor takes no new tasks, which is
			// why the instance is dropped.
			sInstance.mExecutor.shutdownNow();
			sInstance = null;
		}
	}

	/** Applies launcher.server to url: its scheme, host and port replace those of url. */
	public static String rewrite(String url) {
		String server = System.getProperty("launcher.server");
		if (TextUtils.isEmpty(server) || url == null) {
			return url;
		}
		// Without "://" the url is not absolute and is returned unchanged.
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int pathStart = url.indexOf('/', schemeEnd + 3);
		// rest is everything from the first slash after the host; a URL with no path gets "/".
		String rest = pathStart < 0 ? "/" : url.substring(pathStart);
		// rest always begins with a slash, so a trailing slash on the server is cut to avoid a
		// double slash.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + rest;
	}

	/** Opens a connection to url, honouring launcher.server. */
	public static HttpURLConnection openConnection(String url) throws IOException {
		// HttpClient2 opens its connections here too, so the rewrite covers the device server as
		// well.
		HttpURLConnection conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	// ---------------------------------------------------------------- session

	/** True when a login response is saved, so the session can be restored without a QR scan. */
	public boolean hasCookie() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Only the presence of a non-empty saved string is checked, not whether the login is still
		// valid on the server.
		return !TextUtils.isEmpty(prefs.getString("WeChatCookie", ""));
	}

	/** Forgets the saved login and the session cookies. */
	public void clearSession() {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// commit writes synchronously; after both saved login keys go, HttpSessionManager.clear
		// drops the in-memory and saved cookies.
		prefs.edit().remove("WeChatCookie").remove("WeChatWXUrl").commit();
		HttpSessionManager.getInstance(mContext).clear();
	}

	/** Drops the replies of all requests in flight and closes their connections. */
	public void cancelAll() {
		// Bumped before closing, so a request that finishes while the connections are being closed
		// already sees the new generation and is dropped.
		mGeneration.incrementAndGet();
		HttpURLConnection[] open;
		// Copied and cleared while holding the set's lock so concurrent adds and removes cannot
		// disturb the iteration; disconnecting then runs outside the lock.
		synchronized (mOpenConnections) {
			open = mOpenConnections.toArray(new HttpURLConnection[0]);
			mOpenConnections.clear();
		}
		for (HttpURLConnection conn : open) {
			// Disconnecting makes the worker's blocked connect or read throw; its reply is then
			// dropped by the generation check in request.
			conn.disconnect();
		}
	}

	// ---------------------------------------------------------------- login

	public void getUuid(Context context, boolean isAutoLoginFail, HttpCallback callback) {
		WechatLog.error(TAG, "getUuid isAutoLoginFail=" + isAutoLoginFail);
		// {ts} is the current time in ms, so each URL is distinct.
		String url = WeChatUrlConfig.getInstance().getUuidUrl().replace("{ts}", String.valueOf(System.currentTimeMillis()));
		request("GET", url, null, null, TEXT, READ_TIMEOUT, callback);
	}

	public void loadQrCode(HttpCallback callback, String url) {
		request("GET", url, null, null, BYTES, READ_TIMEOUT, callback);
	}

	public void checkLogin(HttpCallback callback, boolean avatarShown) {
		long now = System.currentTimeMillis();
		// tip is 0 once the scanning avatar has been shown, else 1; r is the bitwise complement of
		// the time, a negative number (~1000 is -1001).
		String url = WeChatUrlConfig.getInstance().getLoginCheckUrl()
				.replace("{uuid}", WeChatVerifyData.uuid)
				.replace("{tip}", avatarShown ? "0" : "1")
				.replace("{r}", String.valueOf(~now))
				.replace("{ts}", String.valueOf(now));
		// The longer read timeout lets the server hold this request open while it waits for the
		// scan.
		request("GET", url, null, null, TEXT, LONG_POLL_TIMEOUT, callback);
	}

	public void getLoginCookie(HttpCallback callback) {
		// redirectUri is set from an earlier login check; connect stores the Set-Cookie headers of
		// this reply, which is how the session cookies are obtained.
		request("GET", WeChatVerifyData.redirectUri, null, null, TEXT, READ_TIMEOUT, callback);
	}

	public void logout(HttpCallback callback) {
		String url = WeChatUrlConfig.getInstance().getLogoutUrl().replace("{skey}", encode(WeChatVerifyData.skey));
		// The logout sends sid and uin as a form body while skey goes in the URL.
		String body = "sid=" + encode(WeChatVerifyData.sid) + "&uin=" + encode(WeChatVerifyData.uin);
		request("POST", url, body, "application/x-www-form-urlencoded", TEXT, READ_TIMEOUT, callback);
	}

	// ---------------------------------------------------------------- session requests

	public void initWechat(HttpCallback callback) {
		String url = WeChatUrlConfig.getInstance().getInitUrl()
				.replace("{r}", String.valueOf(-System.currentTimeMillis()))
				.replace("{pass_ticket}", encode(WeChatVerifyData.passTicket));
		try {
			JSONObject body = new JSONObject();
			body.put("BaseRequest", baseRequest());
			postJson(url, body, callback);
		} catch (JSONException e) {
			callback.onFail(e);
		}
	}

	public void statusNotify(HttpCallback callback) {
		String url = WeChatUrlConfig.getInstance().getStatusNotifyUrl()
				.replace("{pass_ticket}", encode(WeChatVerifyData.passTicket));
		try {
			// With no logged-in user both names are sent empty.
			String self = WeChatVerifyData.user == null ? "" : WeChatVerifyData.user.getUserName();
			JSONObject body = new JSONObject();
			body.put("BaseRequest", baseRequest());
			body.put("Code", 3);
			body.put("FromUserName", self);
			body.put("ToUserName", self);
			body.put("ClientMsgId", System.currentTimeMillis());
			postJson(url, body, callback);
		} catch (JSONException e) {
			callback.onFail(e);
		}
	}

	public void syncCheck(HttpCallback callback) {
		long now = System.currentTimeMillis();
		// Without a sync key the parameter is empty; toQueryString's whole result is URL-encoded
		// once more as a single value.
		String syncKey = WeChatVerifyData.syncKey == null ? "" : WeChatVerifyData.syncKey.toQueryString();
		String url = WeChatUrlConfig.getInstance().getSyncCheckUrl()
				.replace("{r}", String.valueOf(now))
				.replace("{skey}", encode(WeChatVerifyData.skey))
				.replace("{sid}", encode(WeChatVerifyData.sid))
				.replace("{uin}", encode(WeChatVerifyData.uin))
				.replace("{deviceid}", encode(WeChatVerifyData.deviceId))
				.replace("{synckey}", encode(syncKey))
				.replace("{ts}", String.valueOf(now));
		request("GET", url, null, null, TEXT, LONG_POLL_TIMEOUT, callback);
	}

	public void webWxSync(HttpCallback callback) {
		String url = WeChatUrlConfig.getInstance().getSyncUrl()
				.replace("{sid}", encode(WeChatVerifyData.sid))
				.replace("{skey}", encode(WeChatVerifyData.skey))
				.replace("{pass_ticket}", encode(WeChatVerifyData.passTicket));
		try {
			JSONObject body = new JSONObject();
			body.put("BaseRequest", baseRequest());
			// An empty SyncKey object is sent while none is known yet.
			body.put("SyncKey", WeChatVerifyData.syncKey == null ? new JSONObject() : WeChatVerifyData.syncKey.toJson());
			body.put("rr", ~System.currentTimeMillis());
			postJson(url, body, callback);
		} catch (JSONException e) {
			callback.onFail(e);
		}
	}

	public void getContacts(HttpCallback callback) {
		String url = WeChatUrlConfig.getInstance().getContactUrl()
				.replace("{pass_ticket}", encode(WeChatVerifyData.passTicket))
				.replace("{skey}", encode(WeChatVerifyData.skey))
				.replace("{r}", String.valueOf(System.currentTimeMillis()));
		request("GET", url, null, null, JSON, READ_TIMEOUT, callback);
	}

	/**
	 * Fetches page (from 1) of the comma separated names, 50 names a page: page 2 of 120 names
	 * asks for names 50 to 99.
	 */
	public void batchGetContact(HttpCallback callback, int page, String userNames) {
		// An empty string still gives one entry with an empty name, since split returns one
		// element; with 120 names page 3 is from 100 to min(150, 120) = 120, 20 names, and page 4
		// gives from 150 > to 120, posting an empty List with Count 0.
		String[] names = userNames.split(",");
		int from = (page - 1) * BATCH_SIZE;
		int to = Math.min(from + BATCH_SIZE, names.length);
		try {
			JSONArray list = new JSONArray();
			for (int i = from; i < to; i++) {
				JSONObject item = new JSONObject();
				item.put("UserName", names[i]);
				item.put("EncryChatRoomId", "");
				list.put(item);
			}
			postBatch(list, callback);
		} catch (JSONException e) {
			callback.onFail(e);
		}
	}

	public void getGroupContact(HttpCallback callback, String groupName) {
		// A single name always fits in page 1, so one batch request fetches the group.
		batchGetContact(callback, 1, groupName);
	}

	/** Fetches page (from 1) of the group's members, 50 a page. */
	public void getGroupMembers(HttpCallback callback, int page, List<MemberBean> members, String chatroomId) {
		int from = (page - 1) * BATCH_SIZE;
		// Same paging as batchGetContact, by index into members; a null chatroomId is sent as "".
		int to = Math.min(from + BATCH_SIZE, members.size());
		try {
			JSONArray list = new JSONArray();
			for (int i = from; i < to; i++) {
				JSONObject item = new JSONObject();
				item.put("UserName", members.get(i).getUserName());
				item.put("EncryChatRoomId", chatroomId == null ? "" : chatroomId);
				list.put(item);
			}
			postBatch(list, callback);
		} catch (JSONException e) {
			callback.onFail(e);
		}
	}

	private void postBatch(JSONArray list, HttpCallback callback) throws JSONException {
		String url = WeChatUrlConfig.getInstance().getBatchContactUrl()
				.replace("{r}", String.valueOf(System.currentTimeMillis()))
				.replace("{pass_ticket}", encode(WeChatVerifyData.passTicket));
		JSONObject body = new JSONObject();
		body.put("BaseRequest", baseRequest());
		// Count is the size of this page's List.
		body.put("Count", list.length());
		body.put("List", list);
		postJson(url, body, callback);
	}

	/** Posts a JSON text body and hands the JSON reply to the callback. */
	public void post(String url, String body, HttpCallback callback) {
		// Every JSON POST, including the session calls through postJson, expects a JSON reply; a
		// non-JSON body fails in request with a JSONException passed to onFail.
		request("POST", url, body, "application/json;charset=UTF-8", JSON, READ_TIMEOUT, callback);
	}

	public void loadVoice(HttpCallback callback, String url) {
		request("GET", url, null, null, BYTES, READ_TIMEOUT, callback);
	}

	/** Relative paths are resolved against the WeChat host. */
	public void loadImage(String url, HttpCallback callback) {
		// absolute prefixes paths beginning with "/" with the base URL; before login that base is
		// "", leaving the path unchanged.
		request("GET", absolute(url), null, null, BYTES, READ_TIMEOUT, callback);
	}

	/** Synchronous download; null on any failure. */
	public byte[] download(String url) {
		// Blocks the calling thread; the connection is still registered, so cancelAll can close
		// it, after which this returns null.
		HttpURLConnection conn = null;
		try {
			conn = connect("GET", absolute(url), null, null, READ_TIMEOUT);
			return readBody(conn);
		} catch (Exception e) {
			WechatLog.error(TAG, "download failed " + url + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				// Removed here because connect only unregisters the connection on its own
				// failures.
				mOpenConnections.remove(conn);
				conn.disconnect();
			}
		}
	}

	// ---------------------------------------------------------------- plumbing

	private JSONObject baseRequest() throws JSONException {
		JSONObject base = new JSONObject();
		base.put("Uin", WeChatVerifyData.uin);
		base.put("Sid", WeChatVerifyData.sid);
		base.put("Skey", WeChatVerifyData.skey);
		base.put("DeviceID", WeChatVerifyData.deviceId);
		return base;
	}

	private void postJson(String url, JSONObject body, HttpCallback callback) {
		post(url, body.toString(), callback);
	}

	private String absolute(String url) {
		// Only a URL starting with "/" is prefixed; absolute URLs and null pass through unchanged.
		if (url != null && url.startsWith("/")) {
			return WeChatUrlConfig.getInstance().getHost() + url;
		}
		return url;
	}

	/** URL-encodes a value, null as "". */
	public static String encode(String value) {
		try {
			// Java always supports UTF-8, so the catch is not expected to run.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private void request(final String method, final String url, final String body, final String contentType,
			final int kind, final int readTimeout, final HttpCallback callback) {
		// Captured on the calling thread at queue time, so a cancelAll before the worker even
		// starts also drops the reply.
		final int generation = mGeneration.get();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				Exception error = null;
				HttpURLConnection conn = null;
				try {
					conn = connect(method, url, body, contentType, readTimeout);
					byte[] data = readBody(conn);
					// BYTES skips decoding; for JSON a body that does not parse becomes the error
					// passed to onFail.
					if (kind == BYTES) {
						result = data;
					} else {
						String text = new String(data, StandardCharsets.UTF_8);
						result = kind == JSON ? new JSONObject(text) : text;
					}
				} catch (Exception e) {
					error = e;
				} finally {
					// Unregisters and closes the connection in every case, including a parse
					// failure.
					if (conn != null) {
						mOpenConnections.remove(conn);
						conn.disconnect();
					}
				}
				// Replies of requests cancelled meanwhile are dropped.
				if (generation != mGeneration.get()) {
					WechatLog.error(TAG, "dropped cancelled reply of " + url);
					return;
				}
				// An exception from the callback is logged and not rethrown, so it does not reach
				// the executor.
				try {
					if (error != null) {
						callback.onFail(error);
					} else {
						callback.onSuccess(result);
					}
				} catch (Exception e) {
					WechatLog.errorWithThrowable(TAG, "callback of " + url + " failed", e);
				}
			}
		});
	}

	private HttpURLConnection connect(String method, String url, String body, String contentType, int readTimeout)
			throws IOException {
		// Registered before the request is sent, so a cancelAll during connect or the wait for the
		// reply closes it.
		HttpURLConnection conn = openConnection(url);
		// Registered before the reply is awaited, so cancelAll can close a held long poll.
		mOpenConnections.add(conn);
		try {
			conn.setReadTimeout(readTimeout);
			// The login redirect answers with its XML and a redirect; the XML is what is needed.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			// The cookie URI comes from the connection's URL, i.e. after the launcher.server
			// rewrite, so cookies are stored and looked up for the host actually contacted.
			URI uri = URI.create(conn.getURL().toString());
			String cookie = HttpSessionManager.getInstance(mContext).getCookieHeader(uri);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = conn.getResponseCode();
			// Saved before the status check, so even an error reply's Set-Cookie headers are kept.
			HttpSessionManager.getInstance(mContext).saveCookies(uri, conn.getHeaderFields());
			// Only codes from 400 up fail; with redirects not followed, a 3xx reply reaches
			// readBody as success.
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
				throw new IOException("HTTP " + code + " for " + url);
			}
		} catch (IOException e) {
			// The caller gets no connection on failure, so it is unregistered and closed here
			// before rethrowing.
			mOpenConnections.remove(conn);
			conn.disconnect();
			throw e;
		}
		return conn;
	}

	private static byte[] readBody(HttpURLConnection conn) throws IOException {
		// Reached only for codes below 400, where getInputStream returns the body; the stream is
		// closed even if a read fails.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
