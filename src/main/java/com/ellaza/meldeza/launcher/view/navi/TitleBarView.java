/*
 * Builds a horizontal title bar in code: a back image, three titles that share the leftover width
 * equally, and an image button on the right held in its own FrameLayout. Taps on the back image,
 * the left title and the right frame all go through onClick, which passes them to a single
 * TitleBarClickListener as leftClick or rightClick. setLeftAndRightImageButton decides whether
 * each button is shown, and setLeftMiddleRightTitle fills the three titles.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;

/**
 * Title bar: back image on the left, left/middle/right titles, an image button on the right.
 */
public class TitleBarView extends BaseView implements View.OnClickListener {

	/**
	 * Callback for the two tappable sides; the middle and right titles have no click listener, so
	 * tapping them reports nothing.
	 */
	public interface TitleBarClickListener {
		void leftClick();

		void rightClick();
	}

	private ImageView mLeftImage;
	private TextView mLeftTitle, mMiddleTitle, mRightTitle;
	private FrameLayout mRightLayout;
	private ImageView mRightImage;
	private TitleBarClickListener mListener;

	public TitleBarView(Context context) {
		super(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mLeftImage = new ImageView(context);
		mLeftImage.setId(R.id.iv_left_img);
		// The left image and the left title both register this view, so both end up as leftClick.
		mLeftImage.setOnClickListener(this);
		addView(mLeftImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mLeftTitle = new TextView(context);
		mLeftTitle.setOnClickListener(this);
		// Width 0 with weight 1 makes the three titles split the space the two images leave, e.g.
		// 900 px left over gives each title 300 px.
		addView(mLeftTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mMiddleTitle = new TextView(context);
		mMiddleTitle.setGravity(Gravity.CENTER);
		addView(mMiddleTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mRightTitle = new TextView(context);
		mRightTitle.setGravity(Gravity.END);
		addView(mRightTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// The right image sits inside a FrameLayout so that the frame is the click target and the
		// part that is hidden or shown, not the bare image.
		mRightLayout = new FrameLayout(context);
		mRightLayout.setId(R.id.fv_right);
		mRightLayout.setOnClickListener(this);
		mRightImage = new ImageView(context);
		mRightImage.setId(R.id.iv_right_img);
		mRightLayout.addView(mRightImage);
		addView(mRightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** Image resources of the two buttons; -1 hides a button. */
	public void setLeftAndRightImageButton(int leftRes, int rightRes) {
		if (leftRes == -1) {
			mLeftImage.setVisibility(View.GONE);
		} else {
			mLeftImage.setVisibility(View.VISIBLE);
			mLeftImage.setImageResource(leftRes);
		}
		if (rightRes == -1) {
			// Hiding the frame also removes its click area, so rightClick cannot fire while the
			// button is gone.
			mRightLayout.setVisibility(View.GONE);
		} else {
			mRightLayout.setVisibility(View.VISIBLE);
			mRightImage.setImageResource(rightRes);
		}
	}

	public void setLeftMiddleRightTitle(String left, String middle, String right) {
		mLeftTitle.setText(left);
		mMiddleTitle.setText(middle);
		mRightTitle.setText(right);
	}

	public void setTitleBarClickListener(TitleBarClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Taps before a listener is set are dropped, not queued.
		if (mListener == null) {
			return;
		}
		if (v == mRightLayout) {
			// The right button reports only while enabled, so a caller can disable it to keep it
			// visible but inert.
			if (mRightLayout.isEnabled()) {
				mListener.rightClick();
			}
		} else {
			// Any other source registered with this view, the left image or the left title, counts
			// as a left click.
			mListener.leftClick();
		}
	}
}
