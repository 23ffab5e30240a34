/*
 * Stacks a centred spinner above a line of text that setDes fills, and consumes every touch that
 * reaches it, so taps on the indicator do not fall through to the views below while it is shown.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Busy indicator over the map/search page with a line of text; it swallows touches while shown.
 */
public class ProgressDailogView extends BaseView {
	private TextView mDesView;

	public ProgressDailogView(Context context) {
		super(context);
	}

	public ProgressDailogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mDesView = new TextView(context);
		mDesView.setGravity(Gravity.CENTER);
		addView(mDesView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setDes(String des) {
		mDesView.setText(des);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims the whole gesture, so touches on the indicator are never passed on
		// to the views beneath it.
		return true;
	}
}
