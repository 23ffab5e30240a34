/*
 * Reacts to three map picks (a tapped annotation, a tapped POI, a long press) by building mPoi and
 * showing a board with its name, while routing and guidance statuses hide it again. mWayPointIndex
 * is set on each pick and decides which buttons show and so which action onClick can take. A
 * picked waypoint marker offers only deletion, and any other place offers a new destination or an
 * added waypoint. Each button and the Back key close the board afterwards, unless a check stops
 * the click early.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.map.Annotation;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

/**
 * Board for a place picked on the map while a route exists: make it the new destination or a
 * waypoint (at most 3); for a waypoint marker, remove it.
 */
public class ResetDestView extends BaseView implements View.OnClickListener {
	private static final int MAX_WAY_POINTS = 3;
	private TextView mNameView;
	private Button mDestButton, mWayButton, mDeleteButton, mCloseButton;
	private PoiFavorite mPoi;
	/**
	 * -1 means the picked place is not an existing waypoint; otherwise it is the place's position
	 * in the manager's waypoint list, used by the delete button.
	 */
	private int mWayPointIndex = -1;

	public ResetDestView(Context context) {
		super(context);
	}

	public ResetDestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mNameView = BoardUi.text(context, this, 18);
		LinearLayout row = BoardUi.row(context, this);
		mDestButton = BoardUi.button(context, row, "设为终点", this);
		mWayButton = BoardUi.button(context, row, "设为途经点", this);
		LinearLayout row2 = BoardUi.row(context, this);
		mDeleteButton = BoardUi.button(context, row2, "删除途经点", this);
		mCloseButton = BoardUi.button(context, row2, "关闭", this);
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case onAnnotationClicked:
			Annotation annotation = (Annotation) data;
			// indexOf matches the tapped annotation against the waypoint markers and gives -1 for
			// any other annotation.
			mWayPointIndex = mNaviManager.getWeyPointAnnotations().indexOf(annotation);
			mPoi = new PoiFavorite(annotation.getPosition());
			// A waypoint keeps the name stored with it; any other annotation gets a generic label.
			mPoi.name = mWayPointIndex >= 0 ? mNaviManager.getWayPoints().get(mWayPointIndex).name : "地图上的点";
			show();
			break;
		case onPoiClicked:
			// A POI or long press is never treated as a waypoint, so the index from an earlier
			// pick is reset.
			mWayPointIndex = -1;
			mPoi = (PoiFavorite) data;
			show();
			break;
		case onLongPressDown:
			mWayPointIndex = -1;
			mPoi = new PoiFavorite((Point) data);
			mPoi.name = "地图上的点";
			show();
			break;
		case routed:
		case checkNewTmcRoute:
		case startNavi:
		case startSimNavi:
		case resumeNavi:
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void show() {
		mNameView.setText(Utils.isNull(mPoi.name) ? "未知地点" : mPoi.name);
		// For a waypoint only delete and close show; otherwise destination and waypoint show and
		// delete hides.
		boolean isWayPoint = mWayPointIndex >= 0;
		mDestButton.setVisibility(isWayPoint ? View.GONE : View.VISIBLE);
		mWayButton.setVisibility(isWayPoint ? View.GONE : View.VISIBLE);
		mDeleteButton.setVisibility(isWayPoint ? View.VISIBLE : View.GONE);
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mDestButton) {
			// A pick under 50 from the car by getDistance is refused with a toast, and the early
			// return leaves the board open.
			if (mNaviManager.getDistance(mPoi.pos, mNaviManager.getCarPoint()) < 50) {
				mNaviManager.getmapPage().showMapPageToast("起终点距离太近啦");
				return;
			}
			// A running simulation is ended before the old route is removed and a new plan starts
			// to the picked place.
			if (mNaviManager.getmNaviSession().isInSimulation()) {
				mNaviManager.getmNaviSession().endSimulation();
			}
			mNaviManager.removeRoute();
			mNaviManager.starRoutPlan(mPoi);
		} else if (v == mWayButton) {
			// With 3 waypoints already, e.g. size 3 >= 3, the add is refused and the board stays
			// open.
			if (mNaviManager.getWayPoints().size() >= MAX_WAY_POINTS) {
				mNaviManager.getmapPage().showMapPageToast("最多可添加 3 个途经点，请删除已有途经点后重试");
				return;
			}
			mNaviManager.addWayPoint(mPoi);
		} else if (v == mDeleteButton) {
			// Removes by the index captured when the marker was picked; this button shows only
			// when that index is 0 or more.
			mNaviManager.remvoeWeyPoint(mWayPointIndex);
		}
		setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Back closes the board and is consumed; other keys return false so they pass on.
		setVisibility(View.GONE);
		return true;
	}
}
