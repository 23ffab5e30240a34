/*
 * Draws lane guidance from map status updates. naviLaneShow with a LaneModel rebuilds the row with
 * one box per lane. Closing the lanes, deleting the route and stopping simulated guidance each
 * clear the row and hide it.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ellaza.navi.LaneModel;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;

/**
 * Lane guidance at the top of the map: one box per lane, the recommended lanes highlighted.
 */
public class LaneView extends BaseView {

	public LaneView(Context context) {
		super(context);
	}

	public LaneView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case naviLaneShow:
			if (data instanceof LaneModel) {
				show((LaneModel) data);
			}
			break;
		case naviLaneClose:
		case deletRoute:
		case stopSimNavi:
			removeAllViews();
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void show(LaneModel model) {
		// Old boxes are removed first, so repeated lane updates do not pile up.
		removeAllViews();
		for (int i = 0; i < model.laneNumber; i++) {
			// A lane is highlighted only if the array is long enough to hold its flag; with
			// laneNumber 4 and an array of length 2, lanes 2 and 3 stay grey.
			boolean recommended = model.recommended != null && i < model.recommended.length && model.recommended[i];
			TextView lane = new TextView(getContext());
			lane.setGravity(Gravity.CENTER);
			lane.setText("↑");
			lane.setTextSize(20);
			lane.setTextColor(recommended ? 0xffffffff : 0xff777777);
			lane.setBackgroundColor(recommended ? 0xff1e88e5 : 0xff303030);
			lane.setPadding(12, 6, 12, 6);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(2, 0, 2, 0);
			addView(lane, lp);
		}
		// A laneNumber of 0 or less leaves the row empty and hidden.
		setVisibility(model.laneNumber > 0 ? View.VISIBLE : View.GONE);
	}
}
