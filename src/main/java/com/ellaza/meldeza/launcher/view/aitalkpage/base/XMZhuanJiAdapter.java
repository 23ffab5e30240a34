/*
 * Lists albums to choose from, each row showing only the album title.
 */
package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.content.Context;

import com.meldeza.welink.music.xima.bean.XiMaMusicAlbumInfo;

import java.util.List;

/**
 * A page of radio tracks (Ximalaya albums) to play: title.
 */
public class XMZhuanJiAdapter extends ChoiceAdapter<XiMaMusicAlbumInfo> {

    public XMZhuanJiAdapter(Context context, List<XiMaMusicAlbumInfo> albums, int page) {
        super(context, albums, page);
    }

    @Override
    String getTitle(XiMaMusicAlbumInfo item) {
        return item.getAlbumTitle();
    }

    @Override
    String getDesc(XiMaMusicAlbumInfo item) {
        // Albums have no description, so null is returned for every item.
        return null;
    }
}
