/*
 * Fills a list with one line per manoeuvre of the manager's current route bean each time
 * routeDetail arrives, with the route's length and time as a summary. It hides when guidance
 * starts or the route is deleted. A tapped row hides the board and broadcasts checkRouteDetail
 * with its list position. The public simulate method is also called from the routes board: it
 * prepares the navigation session and begins simulated guidance on the chosen route, while the
 * start button leaves real guidance to the manager.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.navi.NaviSession;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.meldeza.launcher.view.navi.bean.RouteBean;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.utils.RouteUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.Tools;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.ArrayList;

/**
 * All manoeuvres of the chosen route, with start and simulate buttons.
 */
public class RouteDetailView extends BaseView implements View.OnClickListener {
	private TextView mSummaryView;
	private ArrayAdapter<String> mAdapter;
	private TextView mSimButton, mStartButton, mCloseButton;

	public RouteDetailView(Context context) {
		super(context);
	}

	public RouteDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xee202020);
		mSummaryView = BoardUi.text(context, this, 18);
		ListView listView = new ListView(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Steps through the manoeuvres on the map from the tapped one.
				setVisibility(View.GONE);
				// The list position is the broadcast data; rows follow item order, with null items
				// left out.
				mNaviManager.notifyObservers(MapStatus.checkRouteDetail, position);
			}
		});
		// Height 0 with weight 1 lets the list take whatever space the summary and button row
		// leave.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout row = BoardUi.row(context, this);
		mCloseButton = BoardUi.button(context, row, "返回", this);
		mSimButton = BoardUi.button(context, row, "模拟导航", this);
		mStartButton = BoardUi.button(context, row, "开始导航", this);
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case routeDetail:
			show();
			break;
		case startNavi:
		case startSimNavi:
		case deletRoute:
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void show() {
		RouteBean bean = mNaviManager.getmRouteBean();
		// Without a chosen route the board keeps its old rows and is not shown.
		if (bean == null || bean.routeBase == null) {
			return;
		}
		RouteBase route = bean.routeBase;
		mSummaryView.setText(Utils.formatKMen(route.getLength()) + "  " + Tools.formatTime(route.getEstimatedTime()));
		// Old rows are dropped so each show lists only the current route.
		mAdapter.clear();
		int count = route.getDescriptionNumber();
		for (int i = 0; i < count; i++) {
			// Items are read with NO_USE_CURRENT_DISTANCE; null items are skipped but numbering
			// follows the item index, e.g. index 2 still reads "3." when index 1 was null.
			RouteDescriptionItem item = route.getDescriptionItem(i, RouteBase.NO_USE_CURRENT_DISTANCE);
			if (item != null) {
				mAdapter.add((i + 1) + ". " + item.description + "  " + Utils.formatKMen(item.length));
			}
		}
		mAdapter.notifyDataSetChanged();
		setVisibility(View.VISIBLE);
	}

	/** Starts simulated guidance along the chosen route. */
	public void onClickStartSimNavi() {
		RouteBean bean = mNaviManager.getmRouteBean();
		if (bean == null || bean.routeBase == null) {
			return;
		}
		NaviSession session = mNaviManager.getmNaviSession();
		// A paused session is resumed and its route dropped first, so the chosen route replaces
		// the paused one.
		if (session.isNaviPaused()) {
			session.resumeNavi();
			session.removeRoute();
		}
		// The route is shown, then taken by the session and simulated; the map is locked and the
		// board hidden last.
		RouteUtil.showRoute(bean);
		session.takeRoute(bean.routeBase);
		session.startSimulation();
		mNaviManager.LockMap(true);
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mSimButton) {
			onClickStartSimNavi();
		} else if (v == mStartButton) {
			// Hides before the manager starts real guidance; startNavi is also one of the statuses
			// that hide this board.
			setVisibility(View.GONE);
			mNaviManager.startNavi();
		} else if (v == mCloseButton) {
			setVisibility(View.GONE);
		}
	}
}
