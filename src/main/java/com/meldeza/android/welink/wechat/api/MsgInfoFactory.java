package com.meldeza.android.welink.wechat.api;

import com.meldeza.android.welink.wechat.model.GroupItem;
import com.meldeza.android.welink.wechat.model.MsgInfo;

/**
 * Builds the MsgInfo of a received message: type 1 text, 2 voice, 3 location.
 */
public class MsgInfoFactory {

	public static MsgInfo create(int type, GroupItem item) {
		MsgInfo info = new MsgInfo();
		info.setType(type);
		info.setMsgId(item.getMsgId());
		info.setFromUserName(item.getFromUserName());
		info.setToUserName(item.getToUserName());
		info.setContent(item.getContent() == null ? "" : item.getContent());
		// Voice messages are fetched from the voice URL; the others keep the message URL.
		info.setUrl(type == 2 ? item.getVoiceUrl() : (item.getUrl() == null ? "" : item.getUrl()));
		// CreateTime is in seconds.
		info.setCreateTime(item.getCreateTime() > 0 ? item.getCreateTime() * 1000L : System.currentTimeMillis());
		info.setVoiceLength(item.getVoiceLength());
		return info;
	}
}
