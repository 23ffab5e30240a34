/*
 * Tells the user whether assisted navigation is open to them and turns the single action button
 * into a way back to the map page (20001) or to the sign-in page. Which one is chosen depends on
 * isRegisted, set from the flag of the last FilterObj passed to setFilterObj; it starts false, so
 * before any filter the button leads to sign-in.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;

/**
 * Assisted navigation (page 20005): a service agent finds the destination and sends it to the
 * car. Only signed-in users (FilterObj flag 1) can use it; others are sent to the sign-in page.
 */
public class ManNaviPage extends BasePage implements View.OnClickListener {
	/** Sign-in page. */
	private static final int LOGIN_PAGE = 10013;

	private ActivityInterface mAif;
	private View mView;
	private TextView mStateView, mActionView;
	private boolean isRegisted;

	public ManNaviPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mAif = aif;
		mView = view;
		mStateView = (TextView) view.findViewById(R.id.man_navi_state);
		mActionView = (TextView) view.findViewById(R.id.man_navi_action);
		mActionView.setOnClickListener(this);
		view.findViewById(R.id.man_navi_back).setOnClickListener(this);
	}

	@Override
	public int getMyViewPosition() {
		return 20005;
	}

	@Override
	public void setFilterObj(int flag, FilterObj filter) {
		super.setFilterObj(flag, filter);
		// A null filter counts as not signed in, as does any flag other than 1.
		isRegisted = filter != null && filter.getFlag() == 1;
		if (isRegisted) {
			// The status and button texts are set only here, so they follow the latest filter.
			mStateView.setText("人工导航已开通：客服找到目的地后会直接发送到车机开始导航");
			mActionView.setText("返回地图");
		} else {
			mStateView.setText("使用人工导航需要先登录");
			mActionView.setText("去登录");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.man_navi_back) {
			mAif.showPrevious();
		} else if (isRegisted) {
			mAif.showPage(getMyViewPosition(), 20001, null);
		} else {
			mAif.showPage(getMyViewPosition(), LOGIN_PAGE, null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it always goes to the previous page and never reaches the base
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAif.showPrevious();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
