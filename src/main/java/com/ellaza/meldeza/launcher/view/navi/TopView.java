/*
 * Builds the map page's top bar: a wide title that opens search, plus route-preference and
 * settings buttons. As a MapObserver, updata switches the title between the search entry, the
 * current road while guiding and the charging-search label, and applies the driving lock. The lock
 * both disables the three views and sets isLimit, which onClick checks first. exitNavi ends a
 * simulation if one is running, stops guidance, resets the map heading and locks the map before
 * restoring the search entry.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;

/**
 * Top bar of the map page: the search entry (or the current road while guiding), the navigation
 * settings and the route preferences.
 */
public class TopView extends BaseView implements View.OnClickListener {
	private TextView mTitleView;
	private Button mSettingButton, mRouteButton;
	/**
	 * Set only through carGoLimit; while true, onClick ignores every tap, even if a view is still
	 * enabled.
	 */
	private boolean isLimit;

	public TopView(Context context) {
		super(context);
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(HORIZONTAL);
		setBackgroundColor(0xcc202020);
		LinearLayout row = BoardUi.row(context, this);
		mTitleView = new TextView(context);
		mTitleView.setTextSize(18);
		mTitleView.setTextColor(0xffffffff);
		mTitleView.setPadding(16, 16, 16, 16);
		mTitleView.setOnClickListener(this);
		// Weight 2 gives the title the width the two buttons leave.
		row.addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
		mRouteButton = BoardUi.button(context, row, "路线偏好", this);
		mSettingButton = BoardUi.button(context, row, "设置", this);
		showSearchEntry();
	}

	private void showSearchEntry() {
		mTitleView.setText("搜索地点、公交、地铁");
	}

	/** While driving, search and settings are locked. */
	public void carGoLimit(boolean limit) {
		isLimit = limit;
		mTitleView.setEnabled(!limit);
		mRouteButton.setEnabled(!limit);
		mSettingButton.setEnabled(!limit);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case naviDataChange:
			// Road names show only during simulated or real guidance, so a late update after
			// guidance stops leaves the title unchanged.
			if (data instanceof NaviSessionData && (mNaviManager.isSimNavi() || mNaviManager.isRealNaving())) {
				mTitleView.setText("当前道路：" + ((NaviSessionData) data).roadName);
			}
			break;
		case chargingSearch:
			mTitleView.setText("附近充电站");
			break;
		// Each of these three events ends a route or a picking mode, so the title returns to the
		// search entry.
		case deletRoute:
		case stopSimNavi:
		case cancleSet:
			showSearchEntry();
			break;
		case carGoLimit:
			carGoLimit((Boolean) data);
			break;
		default:
			break;
		}
	}

	/** Back on the map page without a route: ends a nearby search and leaves the map page. */
	public void onKeyDown() {
		mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, null);
		mNaviManager.getActivityInterface().showPrevious();
	}

	/** Ends guidance (real or simulated) and returns the map to the car. */
	public void exitNavi() {
		// Simulation is ended only when a session exists and is simulating, and the map page flag
		// is set before endSimulation is called.
		if (mNaviManager.getmNaviSession() != null && mNaviManager.getmNaviSession().isInSimulation()) {
			mNaviManager.getmapPage().setIsStopSimRecoveryUI(false);
			mNaviManager.getmNaviSession().endSimulation();
		}
		mNaviManager.stopNavi();
		mNaviManager.resetMapHeading();
		mNaviManager.LockMap(true);
		showSearchEntry();
	}

	@Override
	public void onClick(View v) {
		if (isLimit) {
			return;
		}
		if (v == mTitleView) {
			// The title opens page 100 only when no guidance is running; during guidance it shows
			// the road and tapping it does nothing.
			if (!mNaviManager.isSimNavi() && !mNaviManager.isRealNaving()) {
				mNaviManager.getmapPage().showPage(100);
			}
		} else if (v == mSettingButton) {
			View setting = mNaviManager.getmapPage().getView().findViewById(com.fgfda.android.launcher.R.id.naviSetingView);
			// The settings view is looked up in the map page's layout each time, and a missing
			// view is skipped rather than failing.
			if (setting != null) {
				setting.setVisibility(View.VISIBLE);
			}
		} else if (v == mRouteButton) {
			mNaviManager.getmapPage().getRouteSetingView().show();
		}
	}
}
