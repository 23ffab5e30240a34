/*
 * Turns the routed status data, either an array of routes or a single one, into the manager's
 * shared route list, then selects and draws the first and rebuilds the rows. Other statuses only
 * rebuild the rows or update the limit flag. Rows are TextViews made anew on each refresh, with
 * the current route highlighted, and tapping one makes it the manager's current route bean. The
 * buttons act on that bean: start and details go through the manager, simulate reuses the route
 * detail board's method, and cancel or Back removes the route.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.navi.RouteBase;
import com.ellaza.meldeza.launcher.view.navi.bean.RouteBean;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.utils.RouteUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.Tools;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.List;

/**
 * Left board after route planning: the planned routes (length, time, tolls), a choice between
 * them, and the start / simulate / details / cancel buttons.
 */
public class RoutesDispalyBoard extends BaseView implements View.OnClickListener {
	private TextView mTitleView;
	private LinearLayout mRoutesLayout;
	private Button mStartButton, mSimButton, mDetailButton, mCancelButton;
	/**
	 * Set from carGoLimit data; while true the simulate and details buttons are disabled.
	 */
	private boolean isLimit;

	public RoutesDispalyBoard(Context context) {
		super(context);
	}

	public RoutesDispalyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mTitleView = BoardUi.text(context, this, 18);
		mRoutesLayout = new LinearLayout(context);
		mRoutesLayout.setOrientation(VERTICAL);
		addView(mRoutesLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LinearLayout row = BoardUi.row(context, this);
		mDetailButton = BoardUi.button(context, row, "详情", this);
		mSimButton = BoardUi.button(context, row, "模拟导航", this);
		LinearLayout row2 = BoardUi.row(context, this);
		mCancelButton = BoardUi.button(context, row2, "取消", this);
		mStartButton = BoardUi.button(context, row2, "开始导航", this);
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case routed:
			onRouted(data);
			break;
		case checkNewTmcRoute:
		case exitCheckRoute:
		case stopSimNavi:
		case routeDetail:
		case naviToHome:
		case naviToCom:
			refresh();
			break;
		case carGoLimit:
			// Unboxing means the data must be a non-null Boolean here.
			isLimit = (Boolean) data;
			refresh();
			break;
		default:
			break;
		}
	}

	/** Keeps the planned routes (best first), draws the first and shows the whole of it. */
	private void onRouted(Object data) {
		List<RouteBean> routes = mNaviManager.getRoutes();
		// The shared list is cleared in place, so earlier plans are dropped before the new ones
		// are added.
		routes.clear();
		// An array keeps its order, so index 0 is the first route given; data of any other type
		// leaves the list empty.
		if (data instanceof RouteBase[]) {
			for (RouteBase rb : (RouteBase[]) data) {
				RouteBean bean = new RouteBean();
				bean.routeBase = rb;
				routes.add(bean);
			}
		} else if (data instanceof RouteBase) {
			RouteBean bean = new RouteBean();
			bean.routeBase = (RouteBase) data;
			routes.add(bean);
		}
		// With no routes nothing is selected or drawn, and the board keeps its old rows.
		if (routes.isEmpty()) {
			return;
		}
		selectRoute(0);
		mNaviManager.drawRouteLine();
		mNaviManager.skimRoute(false);
		refresh();
	}

	private void selectRoute(int index) {
		// Makes the bean current in the manager and shows it; refresh then highlights it by
		// identity.
		RouteBean bean = mNaviManager.getRoutes().get(index);
		mNaviManager.setmRouteBean(bean);
		RouteUtil.showRoute(bean);
	}

	private void refresh() {
		mRoutesLayout.removeAllViews();
		List<RouteBean> routes = mNaviManager.getRoutes();
		RouteBean current = mNaviManager.getmRouteBean();
		// Without a list or a current bean the rows stay empty and the title blank, and the
		// buttons keep their last state.
		if (routes == null || current == null) {
			mTitleView.setText("");
			return;
		}
		// Uses the end place's name when one is known, else a generic label.
		mTitleView.setText(mNaviManager.getRouteEndPoi() != null && mNaviManager.getRouteEndPoi().name != null
				? "到 " + mNaviManager.getRouteEndPoi().name : "路线");
		for (int i = 0; i < routes.size(); i++) {
			// Copied into a final local so each row's listener keeps its own index.
			final int index = i;
			RouteBase rb = routes.get(i).routeBase;
			TextView tv = new TextView(getContext());
			// Identity comparison: only the current bean's row gets the highlight colour.
			tv.setTextColor(routes.get(i) == current ? 0xff4fc3f7 : 0xffffffff);
			tv.setTextSize(16);
			tv.setPadding(0, 6, 0, 6);
			tv.setText("方案" + (i + 1) + "  " + Utils.formatKMen(rb.getLength()) + "  "
					+ Tools.formatTime(rb.getEstimatedTime()) + (rb.hasToll() ? "  收费" : ""));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRoute(index);
					refresh();
				}
			});
			mRoutesLayout.addView(tv);
		}
		// Starting is blocked during real or simulated guidance, and simulating also needs no
		// limit; e.g. limit true disables simulate and details even when idle.
		boolean navigating = mNaviManager.isRealNaving() || mNaviManager.isSimNavi();
		mStartButton.setEnabled(!navigating);
		mSimButton.setEnabled(!navigating && !isLimit);
		mDetailButton.setEnabled(!isLimit);
	}

	@Override
	public void onClick(View v) {
		// Every button, cancel included, does nothing until a route bean is current.
		if (mNaviManager.getmRouteBean() == null) {
			return;
		}
		if (v == mStartButton) {
			mNaviManager.startNavi();
		} else if (v == mSimButton) {
			mNaviManager.getmapPage().getRouteDetailView().onClickStartSimNavi();
		} else if (v == mDetailButton) {
			mNaviManager.notifyObservers(MapStatus.routeDetail, null);
		} else if (v == mCancelButton) {
			cancelRoute();
		}
	}

	private void cancelRoute() {
		// The back-to-POI flag is read before the route is removed, and it is reset only when it
		// was set.
		boolean backToPoi = mNaviManager.isRouteBoardBackToPioBorad();
		mNaviManager.removeRoute();
		mNaviManager.getRoutes().clear();
		mNaviManager.resetMapHeading();
		mNaviManager.LockMap(true);
		if (backToPoi) {
			mNaviManager.setRouteBoardBackToPioBorad(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Back cancels like the cancel button but skips the current-bean check; other keys return
		// false and pass on.
		cancelRoute();
		return true;
	}
}
