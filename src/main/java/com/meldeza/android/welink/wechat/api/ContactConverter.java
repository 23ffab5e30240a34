package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.model.ContactInfo;
import com.meldeza.android.welink.wechat.model.ContactItem;
import com.meldeza.android.welink.wechat.model.MemberBean;

import java.util.HashMap;

/**
 * Converts server contacts to the app's ContactInfo and decides which contacts the app keeps.
 */
public class ContactConverter {
	/** ContactFlag bit of a friend whose notifications are switched off. */
	private static final int FLAG_NOTIFY_CLOSED = 512;

	/** Null for null. */
	public static ContactInfo toContactInfo(ContactItem item) {
		if (item == null) {
			return null;
		}
		ContactInfo info = new ContactInfo();
		info.setUserName(item.getUserName());
		info.setNickName(item.getNickName());
		info.setRemarkName(item.getRemarkName());
		info.setHeadImgUrl(item.getHeadImgUrl());
		info.setIndex(item.getIndex());
		// A group is muted when its Statues is 0, a friend when its notify-closed flag is set.
		if (item.getUserName() != null && item.getUserName().startsWith("@@")) {
			info.setMuted(item.getStatues() == 0);
		} else {
			info.setMuted((item.getContactFlag() & FLAG_NOTIFY_CLOSED) != 0);
		}
		HashMap<String, MemberBean> members = new HashMap<String, MemberBean>();
		if (item.getMemberList() != null) {
			for (MemberBean bean : item.getMemberList()) {
				members.put(bean.getUserName(), bean);
			}
		}
		info.setMemberMaps(members);
		return info;
	}

	/**
	 * Keeps real users and groups (names starting with "@"); single users only when they are
	 * contacts (flag not 0). Service accounts such as "filehelper" have no "@".
	 */
	public static boolean isValidContact(int contactFlag, String userName) {
		if (TextUtils.isEmpty(userName) || !userName.startsWith("@")) {
			return false;
		}
		return userName.startsWith("@@") || contactFlag != 0;
	}

	/** Relative head image paths are made absolute with the WeChat host. */
	public static String convertHeadUrl(String url) {
		if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
			return WeChatUrlConfig.getInstance().getHost() + url;
		}
		return url;
	}
}
