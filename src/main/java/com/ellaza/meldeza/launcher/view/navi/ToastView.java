/*
 * Shows a short message inside the page as a dark box with white text, starting hidden. showToast
 * sets the text, makes the view visible and schedules mHide on a main-looper Handler, which hides
 * the view again after SHOW_TIME milliseconds.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A toast drawn inside the page (the car screen shows the page, not system toasts). It hides
 * itself after a few seconds.
 */
public class ToastView extends BaseView {
	/**
	 * Display time in milliseconds, as postDelayed takes it.
	 */
	private static final long SHOW_TIME = 2500;
	private TextView mTextView;
	/**
	 * Bound to the main looper, so mHide always runs on the UI thread whichever thread called
	 * showToast.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.GONE);
		}
	};

	public ToastView(Context context) {
		super(context);
	}

	public ToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setGravity(Gravity.CENTER);
		mTextView = new TextView(context);
		mTextView.setGravity(Gravity.CENTER);
		mTextView.setBackgroundColor(0xcc000000);
		mTextView.setTextColor(0xffffffff);
		mTextView.setPadding(24, 12, 24, 12);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	public void showToast(String text) {
		mTextView.setText(text);
		setVisibility(View.VISIBLE);
		// Dropping the pending hide restarts the window, e.g. toasts at 0 s and 2 s keep the view
		// up until 4.5 s instead of 2.5 s.
		mHandler.removeCallbacks(mHide);
		mHandler.postDelayed(mHide, SHOW_TIME);
	}

	/**
	 * Returns the last text shown, even after the view has hidden itself.
	 */
	public String getText() {
		return mTextView.getText().toString();
	}
}
