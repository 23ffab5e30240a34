/*
 * Lists WeChat contacts to choose from, titled by remark name or else by nickname.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;
import android.text.TextUtils;

import com.meldeza.android.welink.wechat.model.ContactInfo;

import java.util.List;

/**
 * A page of WeChat friends to send to: remark name (or nickname).
 */
public class WeChatAdapter extends ChoiceAdapter<ContactInfo> {

    public WeChatAdapter(Context context, List<ContactInfo> contacts, int page) {
        super(context, contacts, page);
    }

    @Override
    String getTitle(ContactInfo item) {
        return TextUtils.isEmpty(item.getRemarkName()) ? item.getNickName() : item.getRemarkName();
    }

    @Override
    String getDesc(ContactInfo item) {
        // With a remark name, the nickname shows as the description; without one, the nickname is
        // already the title, so the description is null.
        return TextUtils.isEmpty(item.getRemarkName()) ? null : item.getNickName();
    }
}
