package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Left board shown during guidance while the phone's GPS is off, with a way to the settings.
 */
public class GpsStateDisplayBoard extends BaseView implements View.OnClickListener {
	private TextView mTipView;

	public GpsStateDisplayBoard(Context context) {
		super(context);
	}

	public GpsStateDisplayBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mTipView = BoardUi.text(context, this, 16);
		mTipView.setText("GPS未开启，无法准确定位");
		LinearLayout row = BoardUi.row(context, this);
		BoardUi.button(context, row, "打开GPS", this);
		setVisibility(View.GONE);
	}

	/** Tells the user that GPS is off (spoken and on the map) and offers the settings. */
	public void gpsDailog() {
		setVisibility(View.VISIBLE);
		mNaviManager.setNaviSpeaker("GPS未开启，请打开GPS");
		if (mNaviManager.getmapPage() != null) {
			mNaviManager.getmapPage().showMapPageToast("GPS未开启，请在手机设置中打开GPS");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
