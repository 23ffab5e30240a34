/*
 * A panel of map settings whose buttons call OutCallNaviManager directly. The three view mode
 * buttons also save a view type through UserMsg: 0 for north up, 1 for heading up and 2 for 3D.
 * refresh re-reads the sound state from the navi session and the day/night choice from UserMsg. It
 * runs each time the panel becomes visible and after every button except close, so the labels
 * follow the state the calls leave behind.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;

/**
 * Map settings panel: day/night, view mode (north up, heading up, 3D), guidance voice.
 */
public class NaviSetingView extends BaseView implements View.OnClickListener {
	private Button mDay, mNight, mNorth, mHeadUp, m3d, mVoice, mClose;

	public NaviSetingView(Context context) {
		super(context);
	}

	public NaviSetingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xee202020);
		TextView title = BoardUi.text(context, this, 18);
		title.setText("地图设置");
		LinearLayout row1 = BoardUi.row(context, this);
		mDay = BoardUi.button(context, row1, "白天", this);
		mNight = BoardUi.button(context, row1, "黑夜", this);
		LinearLayout row2 = BoardUi.row(context, this);
		mNorth = BoardUi.button(context, row2, "正北朝上", this);
		mHeadUp = BoardUi.button(context, row2, "车头朝上", this);
		m3d = BoardUi.button(context, row2, "3D", this);
		LinearLayout row3 = BoardUi.row(context, this);
		mVoice = BoardUi.button(context, row3, "导航声音", this);
		mClose = BoardUi.button(context, row3, "关闭", this);
		setVisibility(View.GONE);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// mVoice is null until initView has built the buttons, so an earlier call skips refresh.
		if (visibility == View.VISIBLE && mVoice != null) {
			refresh();
		}
	}

	private void refresh() {
		// With no navi session the voice label shows off.
		boolean sound = mNaviManager.getmNaviSession() != null && mNaviManager.getmNaviSession().isSoundEnabled();
		mVoice.setText(sound ? "导航声音：开" : "导航声音：关");
		// Night mode 1 selects the day button and 2 selects the night button; any other value
		// selects neither.
		mDay.setSelected(UserMsg.getMapNightMode() == 1);
		mNight.setSelected(UserMsg.getMapNightMode() == 2);
	}

	/** Back while shown: closes the panel. */
	public void onKeyDown() {
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mDay) {
			OutCallNaviManager.changMapNightMode(false);
		} else if (v == mNight) {
			OutCallNaviManager.changMapNightMode(true);
		} else if (v == mNorth) {
			OutCallNaviManager.changMapNorthUpMode();
			UserMsg.saveMapNaviType(0);
		} else if (v == mHeadUp) {
			OutCallNaviManager.changMap2DHeadUpMode();
			UserMsg.saveMapNaviType(1);
		} else if (v == m3d) {
			OutCallNaviManager.changMap3DMode();
			UserMsg.saveMapNaviType(2);
		} else if (v == mVoice) {
			// Voice toggles only when a session exists; without one the tap only refreshes.
			if (mNaviManager.getmNaviSession() != null) {
				OutCallNaviManager.naviSoundEnable(!mNaviManager.getmNaviSession().isSoundEnabled());
			}
		} else if (v == mClose) {
			setVisibility(View.GONE);
			// Return early so that refresh does not run on a hidden panel.
			return;
		}
		refresh();
	}
}
