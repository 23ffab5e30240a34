package com.ellaza.android.model;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.KeyEvent;
import android.view.View;

/**
 * A page of the page stack. The hosting activity calls the view callbacks around each switch
 * (willAppear/willDisappear before the animation, didAppear/didDisappear after it) and
 * forwards lifecycle, keys, results and data. Subclasses override what they need.
 */
public class BasePage {
	private Context mContext;
	private ActivityInterface mAif;

	public BasePage(Context context, View view, ActivityInterface aif) {
		mContext = context;
		mAif = aif;
	}

	public String getString(int resId) {
		return mContext.getString(resId);
	}

	/** The position id the page is registered under; subclasses return theirs. */
	public int getMyViewPosition() {
		return 0;
	}

	/** Parameters of the switch that shows this page; flag is the position it came from. */
	public void setFilterObj(int flag, FilterObj filter) {
	}

	public void viewWillAppear(int flag) {
	}

	public void viewDidAppear(int flag) {
	}

	public void viewWillDisappear(int flag) {
	}

	public void viewDidDisappear(int flag) {
	}

	/** Data sent with ActivityInterface.sendToPage. */
	public void onReceiveData(int position, int code, Object obj) {
	}

	/** Return true when the page consumed the key (Back included). */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onDestroy() {
	}

	/** Back from a page's own back button: return to the previous page. */
	public void goBack() {
		mAif.showPrevious();
	}

	public boolean isMainPage() {
		return false;
	}

	/** True when the page is dropped from the stack's cache after it is removed. */
	public boolean destoryFlag() {
		return true;
	}

	public void onRestoreData(PageRestoreData data) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onLocationChanged(Location location) {
	}
}
