/*
 * Shows one manoeuvre of the current route at a time: its index, description, road and length,
 * with the map centred on it. Steps arrive as map statuses through updata: checkRouteDetail with
 * an optional start index, and checkNextRoute or checkPreRoute relative to mIndex. The buttons
 * send those same statuses instead of calling show directly. Leaving ends route skimming and
 * broadcasts exitCheckRoute.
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
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

/**
 * Left board that steps through the manoeuvres of the planned route, centring the map on each.
 */
public class CheckRouteDetailView extends BaseView implements View.OnClickListener {
	private TextView mIndexView, mDescView, mRoadView, mLengthView;
	private Button mPreButton, mNextButton, mExitButton;
	/**
	 * Index of the shown manoeuvre; when the route has items, show keeps it within 0 to count-1.
	 */
	private int mIndex;

	public CheckRouteDetailView(Context context) {
		super(context);
	}

	public CheckRouteDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mIndexView = BoardUi.text(context, this, 14);
		mDescView = BoardUi.text(context, this, 18);
		mRoadView = BoardUi.text(context, this, 14);
		mLengthView = BoardUi.text(context, this, 14);
		LinearLayout row = BoardUi.row(context, this);
		mPreButton = BoardUi.button(context, row, "上一步", this);
		mNextButton = BoardUi.button(context, row, "下一步", this);
		LinearLayout row2 = BoardUi.row(context, this);
		mExitButton = BoardUi.button(context, row2, "返回", this);
		setVisibility(View.GONE);
	}

	private RouteBase getRoute() {
		return mNaviManager.getmRouteBean() == null ? null : mNaviManager.getmRouteBean().routeBase;
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case checkRouteDetail:
			// A payload that is not an Integer, including null, starts at the first manoeuvre.
			show(data instanceof Integer ? (Integer) data : 0);
			break;
		case checkNextRoute:
			show(mIndex + 1);
			break;
		case checkPreRoute:
			show(mIndex - 1);
			break;
		default:
			break;
		}
	}

	private void show(int index) {
		RouteBase route = getRoute();
		if (route == null) {
			return;
		}
		int count = route.getDescriptionNumber();
		// A route without description items shows only its overall description; mIndex, the road,
		// the length and the button states keep their previous values.
		if (count <= 0) {
			mIndexView.setText("");
			mDescView.setText(route.getDescription());
			return;
		}
		// Clamps the request into range: with 5 items, index 7 becomes 4 and index -1 becomes 0,
		// so stepping past either end stays on the last or first item.
		mIndex = Math.max(0, Math.min(index, count - 1));
		RouteDescriptionItem item = route.getDescriptionItem(mIndex, RouteBase.NO_USE_CURRENT_DISTANCE);
		mIndexView.setText((mIndex + 1) + "/" + count);
		if (item != null) {
			mDescView.setText(item.description);
			mRoadView.setText(item.roadName);
			mLengthView.setText(Utils.formatKMen(item.length));
			if (item.position != null && mNaviManager.getMapController() != null) {
				// The map lock is turned off before the centre moves; both steps are skipped when
				// the item has no position or there is no map controller.
				mNaviManager.setLockMap(false);
				mNaviManager.getMapController().setMapCenter(item.position);
			}
		}
		mPreButton.setEnabled(mIndex > 0);
		mNextButton.setEnabled(mIndex < count - 1);
	}

	@Override
	public void onClick(View v) {
		if (v == mPreButton) {
			mNaviManager.notifyObservers(MapStatus.checkPreRoute, null);
		} else if (v == mNextButton) {
			mNaviManager.notifyObservers(MapStatus.checkNextRoute, null);
		} else if (v == mExitButton) {
			exit();
		}
	}

	private void exit() {
		mNaviManager.skimRoute(false);
		mNaviManager.notifyObservers(MapStatus.exitCheckRoute, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		exit();
		return true;
	}
}
