/*
 * Shows each NaviSessionData that arrives as naviDataChange, but only while simulated or real
 * guidance runs. startNavi and startSimNavi blank the fields and show the start text until the
 * first data arrives. show maps the turn icon through the NaviManager singleton, formats distances
 * and speed, takes the remaining time from the manager's ETA, and then forwards the same data with
 * the current camera list through OutCallNaviManager. The two buttons switch to the route overview
 * or exit guidance through the top view.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.model.NaviGuidInfo;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.utils.Tools;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

/**
 * Left board during guidance: next turn, distance to it, current and next road, what is left of
 * the route. Each update is also sent to the home page and the car.
 */
public class NaviDisplayBoard extends BaseView implements View.OnClickListener {
	private ImageView mTurnIcon;
	private TextView mTurnDisView, mNextRoadView, mRoadView, mRemainView, mSpeedView;
	private TextView mSkimButton, mExitButton;

	public NaviDisplayBoard(Context context) {
		super(context);
	}

	public NaviDisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mTurnIcon = new ImageView(context);
		addView(mTurnIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTurnDisView = BoardUi.text(context, this, 28);
		mNextRoadView = BoardUi.text(context, this, 18);
		mRoadView = BoardUi.text(context, this, 14);
		mRemainView = BoardUi.text(context, this, 14);
		mSpeedView = BoardUi.text(context, this, 14);
		LinearLayout row = BoardUi.row(context, this);
		mSkimButton = BoardUi.button(context, row, "全览", this);
		mExitButton = BoardUi.button(context, row, "退出", this);
		// The board stays hidden until something outside this class shows it.
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case naviDataChange:
			// With no guidance the engine's position carries no guidance data.
			if (data instanceof NaviSessionData && (mNaviManager.isSimNavi() || mNaviManager.isRealNaving())) {
				show((NaviSessionData) data);
			}
			break;
		case startNavi:
		case startSimNavi:
			// Values left from the previous session are blanked until the new session's first data
			// arrives.
			mTurnDisView.setText("");
			mNextRoadView.setText("导航开始");
			mRoadView.setText("");
			mRemainView.setText("");
			mSpeedView.setText("");
			break;
		default:
			break;
		}
	}

	private void show(NaviSessionData data) {
		// The NaviGuidInfo only carries the turn icon code to NaviManager, which returns the image
		// resource for it.
		NaviGuidInfo info = new NaviGuidInfo();
		info.setIcon(data.turnIcon);
		mTurnIcon.setImageResource(com.ellaza.meldeza.launcher.manager.NaviManager.getInstance(getContext())
				.getNaviGuidIcon(info));
		mTurnDisView.setText(Utils.getTurnDis(data.distanceToTurn));
		// When the next road name is empty, the current road name is shown after the prefix.
		mNextRoadView.setText("进入 " + (Utils.isNull(data.nextRoadName) ? data.roadName : data.nextRoadName));
		mRoadView.setText(data.roadName);
		// Remaining distance is route length minus distance travelled, floored at zero: 12000 -
		// 12300 gives -300 and shows 0.
		int remain = data.routeLength - data.travelledDistance;
		mRemainView.setText("剩余 " + Utils.formatKMen(Math.max(remain, 0)) + "  "
				+ Tools.formatTime(mNaviManager.getEta().getRemainingTime()));
		mSpeedView.setText(Utils.formatKMH(data.speed));
		// Every update that is drawn is also forwarded, together with the current camera list.
		OutCallNaviManager.sendNaviData(getContext(), data, CameraSystem.getCameras());
	}

	@Override
	public void onClick(View v) {
		if (v == mSkimButton) {
			mNaviManager.skimRoute(true);
		} else if (v == mExitButton) {
			mNaviManager.getmapPage().getTopView().exitNavi();
		}
	}
}
