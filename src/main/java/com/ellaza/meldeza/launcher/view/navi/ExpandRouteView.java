/*
 * Fills the junction-view board from guidance data. Each naviDataChange that carries
 * NaviSessionData during real or simulated guidance updates the turn distance and road, and
 * forwards the data with the camera list to OutCallNaviManager. The board's one button closes the
 * junction view once, both in the engine and in the left board.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.ExpandView3;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

/**
 * Left board while the engine draws a junction view (ExpandView3 renders into the board's area):
 * the distance and road of the junction, and a button to close the junction view once.
 */
public class ExpandRouteView extends BaseView implements View.OnClickListener {
	private TextView mDisView, mRoadView;

	public ExpandRouteView(Context context) {
		super(context);
	}

	public ExpandRouteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		mDisView = BoardUi.text(context, this, 24);
		mRoadView = BoardUi.text(context, this, 16);
		LinearLayout row = BoardUi.row(context, this);
		BoardUi.button(context, row, "关闭放大图", this);
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		if (status == MapStatus.naviDataChange && data instanceof NaviSessionData
				&& (mNaviManager.isSimNavi() || mNaviManager.isRealNaving())) {
			NaviSessionData nd = (NaviSessionData) data;
			mDisView.setText(Utils.getTurnDis(nd.distanceToTurn));
			// Shows the next road's name unless Utils.isNull reports it empty, in which case the
			// current road's name is used.
			mRoadView.setText(Utils.isNull(nd.nextRoadName) ? nd.roadName : nd.nextRoadName);
			// Forwarding happens only inside the guidance check above, once per accepted update.
			OutCallNaviManager.sendNaviData(getContext(), nd, CameraSystem.getCameras());
		}
	}

	@Override
	public void onClick(View v) {
		ExpandView3.closeOnce();
		mNaviManager.getmapPage().getLeftDisplayBoardView().closeOnceExpendView();
	}
}
