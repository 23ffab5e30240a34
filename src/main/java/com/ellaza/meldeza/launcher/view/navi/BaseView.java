package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ellaza.meldeza.launcher.view.navi.controler.MapObserver;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

/**
 * Base of the map and search sub-views: builds its content in initView (called from the
 * constructor) and gets map state changes through updata.
 */
public abstract class BaseView extends LinearLayout implements MapObserver {
	protected NaviManager mNaviManager;

	public BaseView(Context context) {
		super(context);
		mNaviManager = NaviManager.getNaviManager();
		initView(context);
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNaviManager = NaviManager.getNaviManager();
		initView(context);
	}

	public abstract void initView(Context context);

	@Override
	public void updata(MapStatus status, Object data) {
	}
}
