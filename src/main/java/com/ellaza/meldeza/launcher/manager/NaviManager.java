package com.ellaza.meldeza.launcher.manager;

import android.content.Context;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.model.NaviGuidInfo;

/**
 * Guidance helpers of the home page (the map itself is view.navi.controler.NaviManager).
 */
public class NaviManager {
	private static NaviManager mNaviManager;
	private Context mContext;

	private NaviManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized NaviManager getInstance(Context context) {
		if (mNaviManager == null) {
			mNaviManager = new NaviManager(context);
		}
		return mNaviManager;
	}

	/**
	 * Drawable of the guidance's turn icon: "navi_turn_icon_<code>" when the art is there, the
	 * plain navigation icon otherwise.
	 */
	public int getNaviGuidIcon(NaviGuidInfo info) {
		int id = mContext.getResources().getIdentifier("navi_turn_icon_" + info.getIcon(), "drawable",
				mContext.getPackageName());
		return id != 0 ? id : R.drawable.home_wight_navigation;
	}
}
