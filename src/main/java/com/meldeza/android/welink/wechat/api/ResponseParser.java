/*
 * Maps web WeChat JSON replies onto model objects. The init, sync and batch-contact parsers each
 * read the status through parseBaseResponse and share parseContactList and parseContact for
 * contact arrays. Sync replies also pass through parseMessage, parseSyncKey and parseProfile.
 * Absent strings default to "", absent numbers to 0 and absent arrays to empty lists. Member head
 * URLs use WeChatUrlConfig and WeChatVerifyData.skey as they stand when the contact is parsed.
 */
package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.http.HttpDispatcher;
import com.meldeza.android.welink.wechat.http.WeChatVerifyData;
import com.meldeza.android.welink.wechat.model.AccountState;
import com.meldeza.android.welink.wechat.model.BatchContactResult;
import com.meldeza.android.welink.wechat.model.BindInfo;
import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.GroupItem;
import com.meldeza.android.welink.wechat.model.MemberBean;
import com.meldeza.android.welink.wechat.model.SyncKey;
import com.meldeza.android.welink.wechat.model.WebWxInitBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON replies of the web WeChat server into model objects. Missing fields give empty
 * values, never an exception.
 */
public class ResponseParser {

	/**
	 * Accepts either a whole reply (the BaseResponse inside is read) or the BaseResponse object
	 * itself. A missing object gives ret -1.
	 */
	public static BindInfo parseBaseResponse(JSONObject obj) {
		BindInfo info = new BindInfo();
		if (obj == null) {
			info.setRet(-1);
			return info;
		}
		// If BaseResponse is present but is not an object, base is null and the result is ret -1.
		JSONObject base = obj.has("BaseResponse") ? obj.optJSONObject("BaseResponse") : obj;
		if (base == null) {
			info.setRet(-1);
			return info;
		}
		// A missing Ret also reads as -1, so a reply counts as success only when it explicitly
		// carries Ret 0.
		info.setRet(base.optInt("Ret", -1));
		info.setErrMsg(base.optString("ErrMsg", ""));
		return info;
	}

	public static WebWxInitBean parseInitResponse(JSONObject obj) {
		WebWxInitBean bean = new WebWxInitBean();
		bean.setBaseResponse(parseBaseResponse(obj));
		// An absent SyncKey gives an empty SyncKey rather than null.
		bean.setSyncKey(parseSyncKey(obj.optJSONObject("SyncKey")));
		bean.setSkey(obj.optString("SKey", ""));
		JSONObject user = obj.optJSONObject("User");
		// Without a User object the bean's user is null, so callers must check it.
		bean.setUser(user == null ? null : parseContact(user));
		bean.setContactList(parseContactList(obj.optJSONArray("ContactList")));
		bean.setChatSet(obj.optString("ChatSet", ""));
		return bean;
	}

	public static AccountState parseSyncResponse(JSONObject obj) {
		AccountState state = new AccountState();
		state.setBaseResponse(parseBaseResponse(obj));
		state.setSyncKey(parseSyncKey(obj.optJSONObject("SyncKey")));
		List<GroupItem> messages = new ArrayList<GroupItem>();
		JSONArray addMsgList = obj.optJSONArray("AddMsgList");
		if (addMsgList != null) {
			for (int i = 0; i < addMsgList.length(); i++) {
				JSONObject item = addMsgList.optJSONObject(i);
				if (item != null) {
					messages.add(parseMessage(item));
				}
			}
		}
		state.setAddMsgList(messages);
		// When the server omits a count, it falls back to the parsed list size. Entries that are
		// not objects are skipped, so for an AddMsgList of 3 entries with one non-object, the
		// count is 2.
		state.setAddMsgCount(obj.optInt("AddMsgCount", messages.size()));
		state.setModContactList(parseContactList(obj.optJSONArray("ModContactList")));
		// The list must be set before this line, because its size is read back as the fallback
		// count.
		state.setModContactCount(obj.optInt("ModContactCount", state.getModContactList().size()));
		state.setDelContactList(parseContactList(obj.optJSONArray("DelContactList")));
		state.setDelContactCount(obj.optInt("DelContactCount", state.getDelContactList().size()));
		state.setProfile(parseProfile(obj.optJSONObject("Profile")));
		return state;
	}

	public static BatchContactResult parseBatchContactResponse(JSONObject obj) {
		BatchContactResult result = new BatchContactResult();
		result.setBaseResponse(parseBaseResponse(obj));
		result.setContactList(parseContactList(obj.optJSONArray("ContactList")));
		return result;
	}

	/** A null array gives an empty list. */
	public static ArrayList<ContactItem> parseContactList(JSONArray array) {
		ArrayList<ContactItem> list = new ArrayList<ContactItem>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					list.add(parseContact(item));
				}
			}
		}
		return list;
	}

	/** Head image URL of a group member, fetched through the group. */
	public static String buildMemberHeadUrl(String userName, String chatroomId) {
		// Each placeholder in the configured template is replaced by its URL-encoded value, and
		// skey is the session value at the moment of parsing.
		return WeChatUrlConfig.getInstance().getMemberHeadUrl()
				.replace("{username}", HttpDispatcher.encode(userName))
				.replace("{chatroomid}", HttpDispatcher.encode(chatroomId))
				.replace("{skey}", HttpDispatcher.encode(WeChatVerifyData.skey));
	}

	static ContactItem parseContact(JSONObject obj) {
		ContactItem item = new ContactItem();
		item.setUserName(obj.optString("UserName", ""));
		item.setNickName(obj.optString("NickName", ""));
		item.setRemarkName(obj.optString("RemarkName", ""));
		String head = obj.optString("HeadImgUrl", "");
		// The raw URL is kept as the avatar source, while the head URL becomes absolute when it
		// starts with "/".
		item.setAvatarSource(head);
		item.setHeadImgUrl(ContactConverter.convertHeadUrl(head));
		item.setContactFlag(obj.optInt("ContactFlag", 0));
		item.setVerifyFlag(obj.optInt("VerifyFlag", 0));
		item.setStatues(obj.optInt("Statues", 0));
		String chatroomId = obj.optString("EncryChatRoomId", "");
		// The group id is copied onto every member; member head URLs are built only when it is
		// non-empty.
		item.setChatroomId(chatroomId);
		List<MemberBean> members = new ArrayList<MemberBean>();
		JSONArray memberList = obj.optJSONArray("MemberList");
		if (memberList != null) {
			for (int i = 0; i < memberList.length(); i++) {
				JSONObject m = memberList.optJSONObject(i);
				if (m == null) {
					continue;
				}
				MemberBean bean = new MemberBean();
				bean.setUserName(m.optString("UserName", ""));
				bean.setNickName(m.optString("NickName", ""));
				bean.setDisplayName(m.optString("DisplayName", ""));
				bean.setChatroomId(chatroomId);
				if (chatroomId.length() > 0) {
					bean.setHeadUrl(buildMemberHeadUrl(bean.getUserName(), chatroomId));
				}
				members.add(bean);
			}
		}
		item.setMemberList(members);
		return item;
	}

	private static GroupItem parseMessage(JSONObject obj) {
		GroupItem item = new GroupItem();
		item.setMsgId(obj.optString("MsgId", ""));
		item.setFromUserName(obj.optString("FromUserName", ""));
		item.setToUserName(obj.optString("ToUserName", ""));
		item.setMsgType(obj.optInt("MsgType", 0));
		item.setSubMsgType(obj.optInt("SubMsgType", 0));
		item.setAppMsgType(obj.optInt("AppMsgType", 0));
		item.setContent(obj.optString("Content", ""));
		item.setOriContent(obj.optString("OriContent", ""));
		item.setUrl(obj.optString("Url", ""));
		item.setStatusNotifyCode(obj.optInt("StatusNotifyCode", 0));
		item.setStatusNotifyUserName(obj.optString("StatusNotifyUserName", ""));
		// CreateTime is kept in the server's seconds; MsgInfoFactory converts it to milliseconds.
		item.setCreateTime(obj.optLong("CreateTime", 0));
		item.setVoiceLength(obj.optInt("VoiceLength", 0));
		return item;
	}

	/**
	 * The profile names its fields as {"Buff": value} objects. No profile, or one without a user
	 * name, gives null.
	 */
	private static ContactItem parseProfile(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		String userName = buff(obj, "UserName");
		if (userName.length() == 0) {
			return null;
		}
		ContactItem item = new ContactItem();
		item.setUserName(userName);
		item.setNickName(buff(obj, "NickName"));
		// Unlike in parseContact, the profile head URL is stored without convertHeadUrl.
		String head = obj.optString("HeadImgUrl", "");
		item.setAvatarSource(head);
		item.setHeadImgUrl(head);
		return item;
	}

	private static String buff(JSONObject obj, String key) {
		// Both {"Buff":"x"} and a plain "x" under the key give "x"; anything else gives "".
		JSONObject inner = obj.optJSONObject(key);
		if (inner != null) {
			return inner.optString("Buff", "");
		}
		return obj.optString(key, "");
	}

	private static SyncKey parseSyncKey(JSONObject obj) {
		SyncKey key = new SyncKey();
		if (obj != null) {
			JSONArray list = obj.optJSONArray("List");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject kv = list.optJSONObject(i);
					if (kv != null) {
						// A missing Key or Val reads as 0, and the pairs are added in array order.
						key.add(kv.optLong("Key"), kv.optLong("Val"));
					}
				}
			}
		}
		return key;
	}
}
