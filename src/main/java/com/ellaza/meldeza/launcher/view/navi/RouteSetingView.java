/*
 * Shows four preference checkboxes loaded from UserMsg when show is called. Any checkbox click
 * saves all four at once, asks the manager to apply them and marks the panel changed. The done
 * button closes the panel and, only after a change, plans again to the existing route's end while
 * no real or simulated guidance runs.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;

/**
 * Route preferences: avoid congestion, avoid highways, avoid ferries, offline routing. Closing
 * the panel plans the current route again when a preference changed.
 */
public class RouteSetingView extends BaseView implements View.OnClickListener {
	private CheckBox mCongestion, mHighSpeed, mFerry, mOffline;
	/**
	 * Set by any checkbox click and cleared by show and by exitRouteSeting, so each close plans
	 * again at most once.
	 */
	private boolean isChanged;

	public RouteSetingView(Context context) {
		super(context);
	}

	public RouteSetingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xee202020);
		TextView title = BoardUi.text(context, this, 18);
		title.setText("路线偏好");
		mCongestion = check(context, "躲避拥堵");
		mHighSpeed = check(context, "不走高速");
		mFerry = check(context, "不走轮渡");
		mOffline = check(context, "离线算路优先");
		LinearLayout row = BoardUi.row(context, this);
		BoardUi.button(context, row, "完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitRouteSeting();
			}
		});
		setVisibility(View.GONE);
	}

	private CheckBox check(Context context, String label) {
		CheckBox box = new CheckBox(context);
		box.setText(label);
		box.setOnClickListener(this);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return box;
	}

	public void show() {
		mCongestion.setChecked(UserMsg.getCongestion());
		mHighSpeed.setChecked(UserMsg.getHighSpeed());
		mFerry.setChecked(UserMsg.getFerry());
		mOffline.setChecked(UserMsg.getSearchRouteOffline());
		// Reopening starts unchanged, so closing without touching a box never plans again.
		isChanged = false;
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// All four values are saved on every click, not just the clicked box, so the stored values
		// match the boxes.
		UserMsg.saveCongestion(mCongestion.isChecked());
		UserMsg.saveHighSpeed(mHighSpeed.isChecked());
		UserMsg.saveFerry(mFerry.isChecked());
		UserMsg.saveSearchRouteOffline(mOffline.isChecked());
		// Applies the saved choices to the manager right away; the route itself is planned again
		// only on close.
		mNaviManager.setDataPreference();
		isChanged = true;
	}

	/** Closes the panel; a planned route (not guided yet) is planned again with the new choices. */
	public void exitRouteSeting() {
		setVisibility(View.GONE);
		PoiFavorite end = mNaviManager.getRouteEndPoi();
		// Planning again needs a change, a known end, an existing route and no guidance; e.g. a
		// box changed during simulation closes without a new plan.
		if (isChanged && end != null && mNaviManager.isRouteExist() && !mNaviManager.isRealNaving()
				&& !mNaviManager.isSimNavi()) {
			mNaviManager.starRoutPlan(end);
		}
		isChanged = false;
	}
}
