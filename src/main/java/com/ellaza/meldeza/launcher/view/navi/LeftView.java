package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.ellaza.android.model.FilterObj;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;

/**
 * Left column of the map page: back to the car (lock), and reply to the WeChat group during a
 * group navigation.
 */
public class LeftView extends BaseView implements View.OnClickListener {
	/** Page of the WeChat messages. */
	private static final int MESSAGE_PAGE = 4;
	private Button mLockButton, mMsgButton;

	public LeftView(Context context) {
		super(context);
	}

	public LeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		mMsgButton = new Button(context);
		mMsgButton.setText("回复");
		mMsgButton.setOnClickListener(this);
		mMsgButton.setVisibility(View.GONE);
		addView(mMsgButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mLockButton = new Button(context);
		mLockButton.setText("定位");
		mLockButton.setOnClickListener(this);
		addView(mLockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public View getLockButton() {
		return mLockButton;
	}

	/** Back with a route: stops the guidance, or drops a planned route. */
	public void onkeyDown() {
		if (mNaviManager.isSimNavi() || mNaviManager.isRealNaving()) {
			mNaviManager.getmapPage().getTopView().exitNavi();
		} else {
			mNaviManager.removeRoute();
			mNaviManager.LockMap(true);
		}
	}

	/** Opens the messages with the group navigation's contact to reply. */
	public void openMsg() {
		FilterObj filterObj = new FilterObj();
		filterObj.setTag(mNaviManager.getmapPage().getRightView().getContactInfo());
		((MainActivity) getContext()).showPage(20001, MESSAGE_PAGE, filterObj);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		if (status == MapStatus.wxGroupNavi && !(data instanceof android.location.Location)) {
			mMsgButton.setVisibility(data == null ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mLockButton) {
			mNaviManager.resetMapHeading();
			mNaviManager.LockMap(true);
		} else if (v == mMsgButton) {
			openMsg();
		}
	}
}
