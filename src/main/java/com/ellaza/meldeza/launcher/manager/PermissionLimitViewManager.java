/*
 * Keeps one full-screen, semi-transparent text view that is added over the current activity's
 * content while a permission request runs and removed on dismiss. The singleton follows the latest
 * activity passed to getInstance: a switch removes the old overlay and drops it, so the next show
 * builds a new one in the new activity's context. showPermissonTips can be called repeatedly,
 * since the view is created once per activity and added only while it has no parent.
 */
package com.ellaza.meldeza.launcher.manager;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ellaza.android.control.AppActivity;
import com.fgfda.android.launcher.R;

/**
 * While the phone asks for a permission, the car shows the app's screen: this covers it with a
 * notice that the answer is to be given on the phone.
 */
public class PermissionLimitViewManager {
	private static PermissionLimitViewManager mInstance;

	private AppActivity mActivity;
	private TextView mTipsView;

	private PermissionLimitViewManager(AppActivity activity) {
		mActivity = activity;
	}

	/**
	 * Passing null or the same activity keeps the current state.
	 */
	public static synchronized PermissionLimitViewManager getInstance(AppActivity activity) {
		if (mInstance == null) {
			mInstance = new PermissionLimitViewManager(activity);
		} else if (activity != null && activity != mInstance.mActivity) {
			mInstance.dismissPermissionTips();
			mInstance.mTipsView = null;
			mInstance.mActivity = activity;
		}
		return mInstance;
	}

	public void showPermissonTips(int requestCode) {
		if (mTipsView == null) {
			mTipsView = new TextView(mActivity);
			mTipsView.setGravity(Gravity.CENTER);
			// 0xCC000000 is black at about 80% opacity; setClickable below makes the overlay take
			// touches so the screen under it gets none.
			mTipsView.setBackgroundColor(0xCC000000);
			mTipsView.setTextColor(0xFFFFFFFF);
			mTipsView.setClickable(true);
		}
		mTipsView.setText(mActivity.getString(R.string.permission_limit_tips));
		// The request code is kept as the view's tag.
		mTipsView.setTag(requestCode);
		if (mTipsView.getParent() == null) {
			// android.R.id.content is a FrameLayout, which is why FrameLayout params are used.
			ViewGroup content = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
			content.addView(mTipsView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mTipsView.setVisibility(View.VISIBLE);
	}

	public void dismissPermissionTips() {
		// The view itself is kept, so a later show adds it again without rebuilding it.
		if (mTipsView != null && mTipsView.getParent() != null) {
			((ViewGroup) mTipsView.getParent()).removeView(mTipsView);
		}
	}
}
