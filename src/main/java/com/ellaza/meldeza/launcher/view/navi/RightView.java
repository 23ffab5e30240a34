/*
 * Builds a vertical column of three buttons and a hidden contact label. The traffic button toggles
 * the saved traffic preference and the map layer together, and the zoom buttons call static zoom
 * helpers. Of the map statuses only wxGroupNavi is handled, and its data picks the step. A
 * ContactInfo starts group sharing and shows the contact, a Location is forwarded while a contact
 * is set, and null stops sharing and clears the contact.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.view.message.PlatformManager;
import com.ellaza.meldeza.launcher.view.message.WebWXPlatform;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.OutCallNaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.meldeza.android.welink.wechat.model.ContactInfo;

/**
 * Right column of the map page: traffic on/off, zoom in/out, and the WeChat group navigation
 * contact while one is active.
 */
public class RightView extends BaseView implements View.OnClickListener {
	private Button mTmcButton, mZoomIn, mZoomOut;
	private TextView mContactView;
	/**
	 * Set by a ContactInfo update and cleared by a null one; while it is null, Location updates
	 * are not forwarded.
	 */
	private ContactInfo mContactInfo;

	public RightView(Context context) {
		super(context);
	}

	public RightView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		mTmcButton = column(context, "路况");
		mZoomIn = column(context, "+");
		mZoomOut = column(context, "-");
		mContactView = BoardUi.text(context, this, 14);
		mContactView.setVisibility(View.GONE);
		// The selected state mirrors the saved preference so onClick can toggle from it; the label
		// text changes only through setTmc.
		mTmcButton.setSelected(UserMsg.getEnableTmc());
	}

	private Button column(Context context, String label) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(this);
		addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return button;
	}

	public View getTmcButton() {
		return mTmcButton;
	}

	/** The contact of the running WeChat group navigation, or null. */
	public ContactInfo getContactInfo() {
		return mContactInfo;
	}

	public void openTmc() {
		setTmc(true);
	}

	public void closeTmc() {
		setTmc(false);
	}

	/**
	 * Saves first, then applies to the map only if a controller exists, so the choice is stored
	 * even with no controller; the button is updated either way.
	 */
	private void setTmc(boolean enable) {
		UserMsg.saveEnableTmc(enable);
		if (mNaviManager.getMapController() != null) {
			mNaviManager.getMapController().enableTmc(enable);
		}
		mTmcButton.setSelected(enable);
		mTmcButton.setText(enable ? "路况开" : "路况");
	}

	@Override
	public void updata(MapStatus status, Object data) {
		if (status != MapStatus.wxGroupNavi) {
			return;
		}
		WebWXPlatform platform = PlatformManager.getInstance(getContext()).getWebWXPlatform();
		if (data instanceof ContactInfo) {
			mContactInfo = (ContactInfo) data;
			// Turns the manager's location need on for the group navigation; the null case below
			// turns it off again.
			mNaviManager.setWxGroupNaviNeedLocation(true);
			mContactView.setText("组队导航：" + mContactInfo.getNickName());
			mContactView.setVisibility(View.VISIBLE);
			platform.showGroupWith(mContactInfo.getUserName());
		} else if (data instanceof Location && mContactInfo != null) {
			// Each fix during the group navigation is shared with the group.
			platform.updateLocWith(((Location) data).getLatitude(), ((Location) data).getLongitude());
		} else if (data == null) {
			// null ends the group navigation: clearing the contact stops later Location updates
			// from being forwarded.
			mContactInfo = null;
			mNaviManager.setWxGroupNaviNeedLocation(false);
			mContactView.setVisibility(View.GONE);
			platform.stopGroupShare();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTmcButton) {
			// Toggles from the current state, e.g. selected true gives setTmc(false), which turns
			// traffic off and restores the plain label.
			setTmc(!mTmcButton.isSelected());
		} else if (v == mZoomIn) {
			OutCallNaviManager.zoomInMap();
		} else if (v == mZoomOut) {
			OutCallNaviManager.zoomOutMap();
		}
	}
}
