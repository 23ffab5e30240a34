package com.meldeza.android.welink.wechat.api;

import android.content.Context;
import android.text.TextUtils;

import com.meldeza.android.welink.wechat.http.HttpDispatcher;
import com.meldeza.android.welink.wechat.http.WeChatVerifyData;
import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.MemberBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the vendor's group navigation server: the members of one WeChat group share their
 * live positions while driving to a common place. Requests are JSON POSTs answered with
 * {"status":0,"content":{...}}; a non-zero status carries "msg".
 *
 * onGroupResponse codes: 1 group joined or updated (List of member positions), 2 positions after a
 * location update, 3 share stopped, 4 bound by id (own ContactInfo), 5 invite code (String); each
 * with status -1 and the error text on failure (the code of the step is in data).
 */
public class GroupShareClient {
	private static final String TAG = "GroupShareClient";
	private static final String GROUP_HOST = "https://groupnavi.vendor.example/welink/group";

	public static final int GROUP_UPDATED = 1;
	public static final int GROUP_POSITIONS = 2;
	public static final int GROUP_STOPPED = 3;
	public static final int GROUP_BOUND = 4;
	public static final int GROUP_INVITE_CODE = 5;
	public static final int GROUP_ERROR = -1;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private OnWechatLifeListener mListener;
	private volatile ContactItem mGroup;
	private volatile String mGroupName = "";
	private volatile List<MemberBean> mMembers = new ArrayList<MemberBean>();
	private volatile boolean mSharing = false;
	private volatile boolean mBindLogin = false;
	private volatile ContactInfo mCurrentUser;
	private volatile String mBindId = "";

	public GroupShareClient(Context context) {
	}

	public void setListener(OnWechatLifeListener listener) {
		mListener = listener;
	}

	/** User name of the group being shared, "" when none. */
	public String getGroupName() {
		return mGroupName;
	}

	public List<MemberBean> getMemberList() {
		return mMembers;
	}

	public List<MemberBean> getMembers() {
		return mMembers;
	}

	public ContactInfo getGroupInfo() {
		return ContactConverter.toContactInfo(mGroup);
	}

	public ContactInfo getCurrentUser() {
		return mCurrentUser;
	}

	public boolean isBindLogin() {
		return mBindLogin;
	}

	/**
	 * Sends the group and its members to the server. A null group (it no longer exists) stops the
	 * share.
	 */
	public void loginOrUpdateGroupInfo(ContactItem group, ConcurrentHashMap<String, ContactItem> contacts, boolean isNew) {
		if (group == null) {
			stopShare();
			return;
		}
		mGroup = group;
		mGroupName = group.getUserName();
		List<MemberBean> members = group.getMemberList() == null ? new ArrayList<MemberBean>()
				: new ArrayList<MemberBean>(group.getMemberList());
		// Members who are also contacts get their contact head image.
		for (MemberBean bean : members) {
			ContactItem contact = contacts == null ? null : contacts.get(bean.getUserName());
			if (contact != null && !TextUtils.isEmpty(contact.getHeadImgUrl())) {
				bean.setHeadUrl(contact.getHeadImgUrl());
			}
		}
		mMembers = members;
		try {
			JSONObject body = new JSONObject();
			body.put("group", group.getUserName());
			body.put("groupName", group.getNickName());
			body.put("self", selfName());
			body.put("isNew", isNew);
			JSONArray array = new JSONArray();
			for (MemberBean bean : members) {
				JSONObject m = new JSONObject();
				m.put("userName", bean.getUserName());
				m.put("nickName", bean.getNickName());
				m.put("headUrl", bean.getHeadUrl() == null ? "" : bean.getHeadUrl());
				array.put(m);
			}
			body.put("members", array);
			post("/login", body, GROUP_UPDATED);
		} catch (Exception e) {
			report(GROUP_ERROR, GROUP_UPDATED, e.toString());
		}
	}

	/** Starts sharing in the group. */
	public void showGroup(ContactItem group, ConcurrentHashMap<String, ContactItem> contacts, boolean isNew) {
		mSharing = group != null;
		loginOrUpdateGroupInfo(group, contacts, isNew);
	}

	/** Sends the own position while sharing; the reply holds everyone's positions. */
	public void updateLocation(double lat, double lng) {
		if (!mSharing) {
			return;
		}
		try {
			JSONObject body = new JSONObject();
			body.put("group", mGroupName);
			body.put("self", selfName());
			body.put("lat", lat);
			body.put("lng", lng);
			post("/location", body, GROUP_POSITIONS);
		} catch (Exception e) {
			report(GROUP_ERROR, GROUP_POSITIONS, e.toString());
		}
	}

	public void stopShare() {
		if (!mSharing && TextUtils.isEmpty(mGroupName)) {
			return;
		}
		String group = mGroupName;
		mSharing = false;
		mGroup = null;
		mGroupName = "";
		mMembers = new ArrayList<MemberBean>();
		try {
			JSONObject body = new JSONObject();
			body.put("group", group);
			body.put("self", selfName());
			post("/stop", body, GROUP_STOPPED);
		} catch (Exception e) {
			report(GROUP_ERROR, GROUP_STOPPED, e.toString());
		}
	}

	/** Logs in by a binding id (scanned from the group share page) instead of WeChat. */
	public void bindById(String id) {
		mBindId = id;
		try {
			JSONObject body = new JSONObject();
			body.put("id", id);
			post("/bind", body, GROUP_BOUND);
		} catch (Exception e) {
			report(GROUP_ERROR, GROUP_BOUND, e.toString());
		}
	}

	/**
	 * Makes an invite code locally from the group and the member names: the same team always gets
	 * the same six digits.
	 */
	public void createInviteCode(List<MemberBean> members) {
		StringBuilder sb = new StringBuilder(mGroupName);
		if (members != null) {
			for (MemberBean bean : members) {
				sb.append(',').append(bean.getUserName());
			}
		}
		int code = Math.abs(sb.toString().hashCode() % 1000000);
		report(GROUP_INVITE_CODE, String.format("%06d", code), null);
	}

	/** Asks the server for an invite code of the current group. */
	public void requestInviteCode() {
		try {
			JSONObject body = new JSONObject();
			body.put("group", mGroupName);
			body.put("self", selfName());
			post("/invitecode", body, GROUP_INVITE_CODE);
		} catch (Exception e) {
			report(GROUP_ERROR, GROUP_INVITE_CODE, e.toString());
		}
	}

	private String selfName() {
		if (mBindLogin && mCurrentUser != null) {
			return mCurrentUser.getUserName();
		}
		return WeChatVerifyData.user == null ? mBindId : WeChatVerifyData.user.getUserName();
	}

	private void post(final String path, final JSONObject body, final int code) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject reply = request(GROUP_HOST + path, body.toString());
					if (reply.optInt("status", -1) != 0) {
						report(GROUP_ERROR, code, reply.optString("msg", "status " + reply.optInt("status", -1)));
						return;
					}
					JSONObject content = reply.optJSONObject("content");
					if (content == null) {
						content = new JSONObject();
					}
					switch (code) {
					case GROUP_BOUND:
						JSONObject user = content.optJSONObject("user");
						if (user != null) {
							ContactInfo info = new ContactInfo();
							info.setUserName(user.optString("userName", ""));
							info.setNickName(user.optString("nickName", ""));
							info.setHeadImgUrl(user.optString("headUrl", ""));
							mCurrentUser = info;
							mBindLogin = true;
						}
						report(code, mCurrentUser, null);
						break;
					case GROUP_INVITE_CODE:
						report(code, content.optString("code", ""), null);
						break;
					case GROUP_STOPPED:
						report(code, null, null);
						break;
					default:
						report(code, content.optJSONArray("members"), null);
						break;
					}
				} catch (Exception e) {
					WechatLog.error(TAG, "request " + path + " failed: " + e);
					report(GROUP_ERROR, code, e.toString());
				}
			}
		});
	}

	private void report(int status, Object data, String error) {
		if (mListener != null) {
			mListener.onGroupResponse(status, data, error);
		}
	}

	private static JSONObject request(String url, String body) throws Exception {
		HttpURLConnection conn = HttpDispatcher.openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		} finally {
			conn.disconnect();
		}
	}
}
