/*
 * Drives an activity's pages through PageManager with no animations. Every showPage, showPrevious
 * and showJump overload that takes a position ends in switchPage, which runs the page callbacks
 * around setContentView. switchPage then has PageManager drop the stack entries above the current
 * index. The Animation parameters are ignored throughout. Pages are never created here: they must
 * first be pushed with pushPage(PageObject, ...), and later they are only looked up by position.
 * The class also holds the single progress dialog and the last known location.
 */
package com.ellaza.android.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.VersionInfo;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.tools.LogUtil;

import java.util.ArrayList;

/**
 * ActivityInterface for BaseActivity: a page stack without animations. Pages are pushed as
 * PageObjects; showing a page makes its view the activity's content and calls the page's
 * view callbacks. Requests by module name are not handled, as in AppBaseActivity.
 */
public class ActivityInterfaceImpl implements ActivityInterface {
	private final Activity mActivity;
	private final int mScreenWidth;
	private final int mScreenHeight;
	/**
	 * Owned by this object only; it holds the stack, the current index and the pages kept off the
	 * stack.
	 */
	private final PageManager mPageManager = new PageManager();
	/**
	 * At most one dialog is tracked; showProgressDialog hides the old one before replacing it.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Null until onLocationChanged is first called.
	 */
	private Location mLocation;

	public ActivityInterfaceImpl(Activity activity, int screenWidth, int screenHeight) {
		mActivity = activity;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	@Override
	public int getScreenWidth() {
		return mScreenWidth;
	}

	@Override
	public int getScreenHeight() {
		return mScreenHeight;
	}

	@Override
	public void pushPage(PageObject newPage, int flag, FilterObj obj) {
		mPageManager.pushPage(newPage, flag, obj);
	}

	@Override
	public PageObject pushPage(int position, int flag, FilterObj obj) {
		// Looks in the stack first and then in the kept pages. It returns null when neither holds
		// the position, and it returns the page without pushing when it is already current. For
		// example, with stack [A,B,C] and C current, a push of A's position moves A to the top,
		// giving [B,C,A] with A current.
		PageObject page = mPageManager.getCachedPage(position);
		if (page != null && position != getCurrentPagePosition()) {
			mPageManager.pushPage(page, flag, obj);
		}
		return page;
	}

	@Override
	public void popCurrentPage() {
		// Only removes the current entry, and the page below becomes current; no view is set and
		// no page callbacks run.
		mPageManager.popPage(mPageManager.getCurrentPageIndex());
	}

	@Override
	public void showPage(int position) {
		// Flag -1 tells switchPage to use the outgoing page's position as the flag.
		showPage(-1, position, null);
	}

	@Override
	public void showPage(int position, FilterObj obj) {
		showPage(-1, position, obj);
	}

	@Override
	public void showPage(int flag, int position, FilterObj obj) {
		showPage(flag, position, obj, false);
	}

	@Override
	public void showPage(int flag, int position, FilterObj obj, Animation in, Animation out) {
		showPage(flag, position, obj, false);
	}

	@Override
	public void showPage(int flag, int position, FilterObj obj, boolean isClearPage) {
		// Showing the page already on screen does nothing, and no callbacks run.
		if (position == getCurrentPagePosition()) {
			return;
		}
		// Taken before getMainPageToFirst or pushPage move the current index, so it still refers
		// to the page on screen.
		PageObject outPage = mPageManager.getCurrentPageObj();
		// Done only for a known page. The current index moves to the main page, so the new page
		// goes right above it and clearPage later drops the rest. For example, [M,B,C] with C
		// current becomes [M,X,B,C] with X current, and then [M,X].
		if (isClearPage && mPageManager.getCachedPage(position) != null) {
			mPageManager.getMainPageToFirst();
		}
		PageObject inPage = pushPage(position, flag, obj);
		// A position never pushed before and not kept gives null, so the screen stays as it is.
		if (inPage == null) {
			LogUtil.E("no page for position " + position);
			return;
		}
		switchPage(flag, obj, outPage, inPage);
	}

	@Override
	public void showPage(int flag, int position, FilterObj obj, boolean isClearPage,
			Animation in, Animation out) {
		showPage(flag, position, obj, isClearPage);
	}

	@Override
	public void showPrevious() {
		showPrevious(-1, null);
	}

	@Override
	public void showPrevious(FilterObj obj) {
		showPrevious(-1, obj);
	}

	@Override
	public void showPrevious(int flag, FilterObj obj) {
		// At the bottom of the stack the index is -1 and nothing happens.
		int index = mPageManager.getCurrentPageIndex() - 1;
		if (index >= 0) {
			showIndex(flag, obj, index);
		}
	}

	@Override
	public void showPrevious(int flag, FilterObj obj, Animation in, Animation out) {
		showPrevious(flag, obj);
	}

	@Override
	public void showJumpPrevious(int flag, int index, FilterObj obj) {
		showJump(flag, index, obj, false);
	}

	@Override
	public void showJumpPrevious(int flag, int index, FilterObj obj, Animation in, Animation out) {
		showJump(flag, index, obj, false);
	}

	@Override
	public void showJumpFirstPage(int flag, int index, FilterObj obj) {
		showJump(flag, index, obj, true);
	}

	@Override
	public void showJumpFirstPage(int flag, int index, FilterObj obj, Animation in, Animation out) {
		showJump(flag, index, obj, true);
	}

	/**
	 * With fromFirst the lowest stack entry with this position is used, otherwise the topmost.
	 * When the position is not in the stack, showPage can still bring a kept page back.
	 */
	private void showJump(int flag, int position, FilterObj obj, boolean fromFirst) {
		int index = mPageManager.getPageIndexByPosition(position, fromFirst);
		if (index == -1) {
			showPage(flag, position, obj);
		} else {
			showIndex(flag, obj, index);
		}
	}

	private void showIndex(int flag, FilterObj obj, int index) {
		PageObject outPage = mPageManager.getCurrentPageObj();
		PageObject inPage = mPageManager.getPageObjByIndex(index);
		// Set before switchPage, so its clearPage removes every entry above the page being shown.
		mPageManager.setCurrentPageIndex(index);
		switchPage(flag, obj, outPage, inPage);
	}

	/**
	 * Calls run in this order: out viewWillDisappear, in setFilterObj and viewWillAppear,
	 * setContentView, in viewDidAppear, out viewDidDisappear. When the outgoing page is also the
	 * incoming one, only the appear calls run. Without an outgoing page a -1 flag is passed on as
	 * it is.
	 */
	private void switchPage(int flag, FilterObj obj, PageObject outPage, PageObject inPage) {
		if (outPage != null) {
			if (flag == -1) {
				flag = outPage.getPosition();
			}
			if (outPage != inPage) {
				outPage.getPage().viewWillDisappear(flag);
			}
		}
		inPage.getPage().setFilterObj(flag, obj);
		inPage.getPage().viewWillAppear(flag);
		mActivity.setContentView(inPage.getView());
		inPage.getPage().viewDidAppear(flag);
		if (outPage != null && outPage != inPage) {
			outPage.getPage().viewDidDisappear(flag);
		}
		// Runs last, so a page above the current one is destroyed or kept only after its
		// viewDidDisappear.
		mPageManager.clearPage();
	}

	@Override
	public void showPage(String moduleName, int position) {
	}

	@Override
	public void showPage(String moduleName, int position, FilterObj obj) {
	}

	@Override
	public void showPage(int flag, String moduleName, int position, FilterObj obj) {
	}

	@Override
	public void showPage(int flag, String moduleName, int position, FilterObj obj, Animation in,
			Animation out) {
	}

	@Override
	public void showPage(int flag, String moduleName, int position, FilterObj obj,
			boolean isClearPage) {
	}

	@Override
	public void showPage(int flag, String moduleName, int position, FilterObj obj,
			boolean isClearPage, Animation in, Animation out) {
	}

	@Override
	public PageObject pushPage(String moduleName, int position, int flag, FilterObj obj) {
		return null;
	}

	@Override
	public void showJumpPrevious(int flag, String moduleName, int index, FilterObj obj) {
	}

	@Override
	public void showJumpPrevious(int flag, String moduleName, int index, FilterObj obj,
			Animation in, Animation out) {
	}

	@Override
	public void showJumpFirstPage(int flag, String moduleName, int index, FilterObj obj) {
	}

	@Override
	public void showJumpFirstPage(int flag, String moduleName, int index, FilterObj obj,
			Animation in, Animation out) {
	}

	@Override
	public PageObject getPageObjByPos(String moduleName, int position) {
		return null;
	}

	@Override
	public void sendToPage(String moduleName, int flag, int code, Object obj) {
	}

	@Override
	public void showSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	@Override
	public void hideSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard by the EditText's window token, with flags 0.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public int getCurrentPageIndex() {
		return mPageManager.getCurrentPageIndex();
	}

	@Override
	public int getCurrentPagePosition() {
		return mPageManager.getCurrentPagePosition();
	}

	@Override
	public PageObject getCurrentPageObj() {
		return mPageManager.getCurrentPageObj();
	}

	@Override
	public PageObject getPageObjByPos(int position) {
		return mPageManager.getPageObjByPos(position);
	}

	@Override
	public ArrayList<PageObject> getPages() {
		// Returns PageManager's own list, so changes made to it change the stack.
		return mPageManager.getPages();
	}

	@Override
	public boolean isShowingPage() {
		return false;
	}

	@Override
	public void sendToPage(int resignId, int code, Object obj) {
		// Searches the stack from the bottom and delivers to the first page whose
		// getMyViewPosition equals resignId. Kept pages off the stack never receive data, and with
		// no match nothing happens.
		for (PageObject page : mPageManager.getPages()) {
			if (page.getPage() != null && page.getPage().getMyViewPosition() == resignId) {
				page.getPage().onReceiveData(resignId, code, obj);
				break;
			}
		}
	}

	@Override
	public String getCurrentModuleName() {
		return "";
	}

	public void onResume() {
		// Only stack pages get onResume, onPause and onRestart; kept pages do not.
		mPageManager.onResume();
	}

	public void onPause() {
		mPageManager.onPause();
	}

	public void onRestart() {
		mPageManager.onRestart();
	}

	@Override
	public void onRelease() {
		// Destroys the stack pages and the kept pages alike and leaves the stack empty.
		mPageManager.onRelease();
	}

	@Override
	public boolean canExit() {
		return true;
	}

	@Override
	public void finish() {
		mActivity.finish();
	}

	public void onLocationChanged(Location location) {
		// Stored before forwarding, so getMyLocation returns it even when there is no page; only
		// the current page is told.
		mLocation = location;
		PageObject page = getCurrentPageObj();
		if (page != null) {
			page.getPage().onLocationChanged(location);
		}
	}

	@Override
	public void showAlert(int resId) {
		showAlert(mActivity.getString(resId));
	}

	@Override
	public void showAlert(String word) {
		Toast.makeText(mActivity, word, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showProgressDialog(MyHttpHandler http, int msgId) {
		showProgressDialog(http, null, mActivity.getString(msgId));
	}

	@Override
	public void showProgressDialog(MyHttpHandler http, int msgId, boolean cancelable) {
		showProgressDialog(http, null, mActivity.getString(msgId), cancelable);
	}

	@Override
	public void showProgressDialog(MyHttpHandler http, String title, String msg) {
		showProgressDialog(http, title, msg, false);
	}

	@Override
	public void showProgressDialog(int msgId) {
		showProgressDialog(null, null, mActivity.getString(msgId), false);
	}

	private void showProgressDialog(final MyHttpHandler http, String title, String msg,
			boolean cancelable) {
		// The previous dialog is dismissed first so that only one shows. A title that is blank
		// after trim is not set. The overloads without a cancelable argument pass false.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(mActivity);
		if (title != null && title.trim().length() > 0) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(cancelable);
		if (http != null) {
			// The listener calls http.cancel(true) only when the dialog is cancelled; dismissing
			// the dialog through hideProgressDialog does not call it.
			mProgressDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(android.content.DialogInterface dialog) {
					http.cancel(true);
				}
			});
		}
		mProgressDialog.show();
	}

	@Override
	public void hideProgressDialog() {
		// The field keeps the dismissed dialog; the next show replaces it.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void showDialog(String title, String content, String cancelText, String okText,
			OnDialogListener listener) {
	}

	@Override
	public void showDialog(int style, int layoutId, String title, String content,
			String cancelText, String okText, OnDialogListener listener) {
	}

	@Override
	public void showDialog(int style, int layoutId, String title, String content,
			String cancelText, String okText, OnDialogListener listener, int gravity) {
	}

	@Override
	public void setTitle(View root, int layoutId) {
	}

	@Override
	public void setTitleCustomView(View root, View customView) {
	}

	@Override
	public Location getMyLocation() {
		return mLocation;
	}

	@Override
	public void onNewVersionUpdate(VersionInfo vi) {
	}

	@Override
	public String getVersion() {
		PackageInfo info = getPackageInfo();
		// Falls back to "1.0.0", and getVersionCode to 100000, when the package lookup fails.
		return info != null ? info.versionName : "1.0.0";
	}

	@Override
	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 100000;
	}

	private PackageInfo getPackageInfo() {
		try {
			// Any exception from the package lookup gives null, which the two version getters
			// replace with their fallbacks.
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void tel(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call; the
		// number is put into the URI as given.
		mActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	@Override
	public void startAitalk() {
	}

	@Override
	public void cancelAitalk() {
	}

	@Override
	public boolean checkNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only when there is an active network and it reports isAvailable; having no active
		// network gives false.
		return info != null && info.isAvailable();
	}

	@Override
	public void checkBaseDataDownLoad(boolean readLocal) {
	}
}
