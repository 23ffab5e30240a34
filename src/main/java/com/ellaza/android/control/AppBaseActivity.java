/*
 * An abstract Activity that hosts a stack of pages inside one MViewAnimator, keeping the stack in
 * a PageManager and animating each change from an outgoing to an incoming PageObject. Every
 * navigation call ends in startViewAnimator. A transition starts only after canShowingPage sets
 * isShowingPage, and the animator's end callback clears it, so only one transition runs at a time.
 * Lifecycle events go to the PageManager; onResume also sets up location and, on the first resume,
 * runs the SystemInit task whose completion reaches onFinishedInit. Location fixes, activity
 * results and back presses go to the current page, and subclasses supply the layout ids, page
 * factory and init hooks.
 */
package com.ellaza.android.control;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.android.location.LocationClient;
import com.ellaza.android.location.LocationClientOption;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.AsyncTaskInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.MAnimation;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.android.model.VersionInfo;
import com.ellaza.android.net.MyHttpHandler;
import com.ellaza.android.provider.FileHelper;
import com.ellaza.android.tools.LogUtil;
import com.ellaza.android.widget.MViewAnimator;

import java.util.ArrayList;

public abstract class AppBaseActivity extends Activity implements
		ActivityInterface, LocationListener, AsyncTaskInterface {
	/**
	 * Holds the page history and the current index; every navigation method reads and changes it,
	 * and lifecycle calls are passed on to it.
	 */
	private PageManager pageManager;

	/**
	 * Looked up lazily by getAnimator on the first transition, then reused.
	 */
	private MViewAnimator mViewAnimator;
	/**
	 * Only one dialog is tracked; showing a new one dismisses the previous one first.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Read once in onCreate from the default display metrics and never refreshed in this class.
	 */
	private int mScreenWidth, mScreenHeight;
	/**
	 * Last fix received in onLocationChanged; null until the first update arrives.
	 */
	private Location mLocation;
	private LocationClient mLocationClient;

	/**
	 * Set on the first onResume and cleared in onRelease, so the first-resume init work runs once
	 * per activity lifetime.
	 */
	private boolean isFinishInit;
	/**
	 * Guards doEnterBackgroundInit so a deferred init task is started at most once through that
	 * method.
	 */
	private boolean isFinishBackgroundInit;
	
	private SystemInit mSystemInit ;
	
	/**
	 * initLocation runs its body only once; isLocationStarted pairs enable and disable so the
	 * listener is never added twice or removed when it was not added.
	 */
	private boolean isLocationInited;
	private boolean isLocationStarted;
	
	/** 标志是否正在执行动画 */
	private boolean isShowingPage;

	/**
	 * Layout id of the root view resolved in onResume; after that, findViewById searches inside
	 * it.
	 */
	public abstract int getRootviewId();

	/**
	 * Id of the MViewAnimator in the layout; getAnimator throws IllegalArgumentException if the
	 * lookup finds nothing.
	 */
	public abstract int getAnimatorResId();

	/**
	 * Null until the first onResume; while it is null, findViewById falls back to the Activity
	 * window.
	 */
	private View realView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The page manager must exist before any navigation or lifecycle call, since those methods
		// use it without a null check.
		pageManager = new PageManager();
		// 获得手机的宽度和高度

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		// 添加该SDK初始化方法
		
		mSystemInit = new SystemInit(this) ;
	}

	/** 返回当前根视图 */
	public View CurrentRealView() {
		return realView;
	}

	@Override
	public View findViewById(int id) {
		// Every lookup goes through the root view once it is set, including the animator lookup.
		// View.findViewById also matches the view itself, so a later onResume that looks up the
		// root id still gets realView back.
		return realView == null ? super.findViewById(id) : realView
				.findViewById(id);
	}
	

	/**
	 * Hook that defaults to false; a subclass returns true to have initLocation create a
	 * LocationClient.
	 */
	public boolean isUseLocation() {
		return false;
	}
	
	/**
	 * Hook that defaults to false; when true, location keeps running through onPause and is
	 * stopped only in onRelease.
	 */
	public boolean isBackgroundLocation() {
		return false;
	}
	
	private void initLocation() {
		if (!isLocationInited) {
			
			// The flag is set before isUseLocation() is checked, so if that returns false on the
			// first call, no client is created on any later call.
			isLocationInited = true;
			
			if (isUseLocation()) {
				mLocationClient = new LocationClient(this);
				mLocationClient.setForbidNetLocBack(true);
				LocationClientOption option = new LocationClientOption();
				option.setPriority(4369);
				option.setScanSpanGPS(500);
				option.setScanSpanNetWork(15000);
				option.setResultType(2);
				option.setHostType(LocationClientOption.HostType.WIRELESS);
				option.setGPSCoorType("wd");
				mLocationClient.setOption(option);
			}
			
		}
	}
	
	private void enableLocation() {
		// Does nothing until initLocation has created the client, so callers run initLocation
		// first.
		if (isUseLocation() && mLocationClient != null) {
			if (!isLocationStarted) {
				mLocationClient.addListener(this);
				mLocationClient.start();
				isLocationStarted = true;
			}
		}
	}
	
	private void disableLocation() {
		// Stops updates only if enableLocation started them, so repeated pauses are harmless.
		if (isUseLocation() && mLocationClient != null) {
			if (isLocationStarted) {
				mLocationClient.removeListener(this);
				mLocationClient.stop();
				isLocationStarted = false;
			}
		}
	}
	
	@Override
	public int getScreenWidth() {
		return mScreenWidth;
	}

	@Override
	public int getScreenHeight() {
		return mScreenHeight;
	}

	private MViewAnimator getAnimator() {
		// The animator is found through the overridden findViewById, so it must lie inside the
		// root view once that view is set.
		if (mViewAnimator == null) {
			mViewAnimator = (MViewAnimator) findViewById(getAnimatorResId());
			if (mViewAnimator == null) {
				throw new IllegalArgumentException(
						"the ViewAnimator is null, the layout must contain com.ellaza.android.widget.MViewAnimator.");
			}
			/** 当存在页面切换时设置动画不由框架决定。 **/
			mViewAnimator.setDoMySelf(true);
			// The end callback is what clears isShowingPage; without this listener, every
			// transition after the first would be refused.
			mViewAnimator.setOnAnimatorHelperListener(animationListener);
		}
		return mViewAnimator;
	}

	/** 当启动动画进入Page时的回调 */
	public void onPageActivity() {

	}

	// 页面生命周期管理
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * 使用外部后退管理者进行跳转页面
	 * 
	 * @param newPage
	 * @param flag
	 * @param obj
	 */
	@Override
	public void pushPage(PageObject newPage, int flag, FilterObj obj) {
		// Passes a ready PageObject straight to the manager, with none of the cache or
		// same-position checks that the position overload makes.
		pageManager.pushPage(newPage, flag, obj);
	}

	@Override
	public PageObject pushPage(int position, int flag, FilterObj obj) {
		// Reuses a cached page for this position when one exists; otherwise the subclass factory
		// builds a new one.
		PageObject temPage = pageManager.getCachedPage(position);
		if (temPage == null) {
			temPage = createPage(position);
		}
		// The page is pushed only when it is not already current. For example, pushPage(3, …)
		// while page 3 is shown returns the cached page and leaves the stack unchanged.
		if (position != getCurrentPagePosition()) {
			pageManager.pushPage(temPage, flag, obj);
		}
		return temPage;
	}

	@Override
	public void popCurrentPage() {
		LogUtil.E("popCurrentPage mPageHistorys.size = "
				+ pageManager.getPagesNum());
		// A pop during a running transition is ignored, not queued.
		if (isShowingPage()) {
			LogUtil.E("page is showing now");
		} else {
			if (pageManager.getPagesNum() < 1) {
				LogUtil.E("do not need to clear page");
			} else {
				// Finds the stack index of the current page's position; the second argument
				// selects the same lookup mode that showJumpFirstPage uses. The pop itself has no
				// animation.
				int pageIndex = pageManager.getPageIndexByPosition(
						getCurrentPagePosition(), true);
				pageManager.popPage(pageIndex);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////

	@Override
	public void showPage(int position) {
		showPage(position, null);
	}

	@Override
	public void showPage(int position, FilterObj obj) {
		// A flag of -1 means that startViewAnimator replaces it with the outgoing page's position.
		showPage(-1, position, obj);
	}

	@Override
	public void showPage(int flag, int position, FilterObj obj) {
		// Forward navigation defaults to the push-left animations and no stack clearing.
		showPage(flag, position, obj, MAnimation.push_left_in,
				MAnimation.push_left_out);
	}

	@Override
	public void showPage(int flag, int position, FilterObj obj, Animation in,
			Animation out) {
		showPage(flag, position, obj, in, out, false);
	}

	@Override
	public void showPage(int flag, int position, FilterObj obj, boolean isClearPage) {
		showPage(flag, position, obj, MAnimation.push_left_in,
				MAnimation.push_left_out, isClearPage);
	}
	
	@Override
	public void showPage(int flag, int position, FilterObj obj,
			boolean isClearPage, Animation in, Animation out) {
		showPage(flag, position, obj, in, out, isClearPage);
	}

	/**
	 * 显示Page，会有动画效果。
	 * 
	 * @param position
	 *            显示的Page的position
	 * @param obj
	 *            参数
	 * @param flag
	 *            跳转到下个页面的标志
	 */
	private void showPage(int flag, int position, FilterObj obj,
			Animation in, Animation out, boolean isClearPage) {
		LogUtil.E("showPage index == " + position);
		// This check comes before canShowingPage, so showing the current page again does not set
		// the transition flag.
		if (position == getCurrentPagePosition()) {
			LogUtil.E("will show page is the current page");
			return;
		}
		// From here on, isShowingPage is true, and only the animator's end callback clears it.
		if (!canShowingPage()) {
			return;
		}
		// 获取当前页面
		PageObject outPage = pageManager.getCurrentPageObj();

		if (isClearPage) {
			// When clearing is requested, the stack is reset to the main page before the new page
			// is pushed on top of it.
			pageManager.getMainPageToFirst();
		}

		// 获取要显示的页面
		PageObject inPage = pushPage(position, flag, obj);
		startViewAnimator(flag, position, obj, in, out, outPage, inPage, false);
	}

	@Override
	public void showPrevious() {
		showPrevious(null);
	}

	@Override
	public void showPrevious(FilterObj obj) {
		showPrevious(-1, obj);
	}

	@Override
	public void showPrevious(int flag, FilterObj obj) {
		showPrevious(flag, obj, MAnimation.push_right_in,
				MAnimation.push_right_out);
	}

	@Override
	public void showPrevious(int flag, FilterObj obj, Animation in,
			Animation out) {
		// The target is the entry below the current one; at index 0 this gives -1, and the call
		// does nothing and sets no flag.
		int curIndex = pageManager.getCurrentPageIndex() - 1;
		if (curIndex >= 0) {
			if (!canShowingPage()) {
				return;
			}
			PageObject outPage = pageManager.getCurrentPageObj();
			PageObject inPage = pageManager.getPageObjByIndex(curIndex);
			int position = inPage.getPage().getMyViewPosition();
			// The current index moves back before the animation starts; the onAnimationEnd
			// callback later calls pageManager.clearPage().
			pageManager.setCurrentPageIndex(pageManager.getCurrentPageIndex() - 1);
			startViewAnimator(flag, position, obj, in, out, outPage, inPage, true);
		}
	}

	@Override
	public void showJumpPrevious(int flag, int index, FilterObj obj) {
		// Backward jumps default to the push-right animations.
		showJumpPrevious(flag, index, obj, MAnimation.push_right_in,
				MAnimation.push_right_out);
	}

	@Override
	public void showJumpPrevious(int flag, int index, FilterObj obj, Animation in, Animation out) {
		showJumpPage(flag, index, obj, in, out, false);
	}

	@Override
	public void showJumpFirstPage(int flag, int index, FilterObj obj) {
		showJumpFirstPage(flag, index, obj, MAnimation.push_right_in, MAnimation.push_right_out);
	}

	@Override
	public void showJumpFirstPage(int flag, int index, FilterObj obj, Animation in, Animation out) {
		showJumpPage(flag, index, obj, in, out, true);
	}

	private void showJumpPage(int flag, int index, FilterObj obj, Animation in, Animation out, boolean isToFirstPage) {
		LogUtil.E("showJumpPage index == " + index);
		
		// Looks up the stack index for this position; isToFirstPage selects the lookup mode. A
		// result of -1 means the page is not on the stack.
		int curIndex = pageManager.getPageIndexByPosition(index, isToFirstPage);
		// 在页面堆栈里找不到时，直接显示页面
		if (curIndex == -1) {
			// Falls back to a forward showPage, which pushes a new page but keeps the backward
			// animations passed in.
			showPage(flag, index, obj, in, out);
			return ;
		} 
		if (!canShowingPage()) {
			return;
		}
		
		PageObject outPage = pageManager.getCurrentPageObj();
		PageObject inPage = pageManager.getPageObjByIndex(curIndex);
		// The current index jumps straight to the target before animating, skipping any pages in
		// between.
		pageManager.setCurrentPageIndex(curIndex);
		startViewAnimator(flag, index, obj, in, out, outPage, inPage, true);
	}

	public void startViewAnimator(int flag, int position, FilterObj obj,
			Animation in, Animation out, PageObject outPage,
			PageObject inPage, boolean isBack) {
		if (outPage != null) {
			// Replaces -1 with the outgoing page's position, so the incoming page learns where it
			// came from. For example, leaving page 2 with flag -1 gives flag 2. When there is no
			// outgoing page, the flag stays -1.
			if (flag == -1) {
				flag = outPage.getPage().getMyViewPosition();
			}
			// When a page transitions to itself, it gets no disappear callback.
			if (outPage != inPage) {
				outPage.getPage().viewWillDisappear(flag);
			}
		}
		// Parameters are set before viewWillAppear so the page can use them while preparing to
		// appear.
		inPage.getPage().setFilterObj(flag, obj);
		inPage.getPage().viewWillAppear(flag);

		MViewAnimator myAnimator = getAnimator();
		// The animator is responsible for eventually calling onAnimationEnd on animationListener.
		myAnimator.setDisplayedChild(outPage, inPage, isBack, flag, in, out);
	}

	/** 动画的回调接口 */
	private MViewAnimator.OnAnimatorHelperListener animationListener = new MViewAnimator.OnAnimatorHelperListener() {

		@Override
		public void onAnimationEnd(PageObject outPage, PageObject inPage,
				int flag) {
			LogUtil.E("onAnimationEnd flag = " + flag);
			// The incoming page gets viewDidAppear before the outgoing page gets viewDidDisappear.
			// Then the stack is trimmed and the transition lock is released.
			if(inPage != null){
				inPage.getPage().viewDidAppear(flag);
			}

			if (outPage != null && outPage != inPage) {
				outPage.getPage().viewDidDisappear(flag);
			}
			// Stack clean-up waits until the animation ends, so pages stay alive while they are
			// still on screen.
			pageManager.clearPage();
			finishShowPage();
		}

	};

	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void showSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 requests the input method with no extra options.
		imm.showSoftInput(et, 0);
	}

	@Override
	public void hideSoftInput(EditText et) {
		// The passed EditText is not used; the window token comes from whichever view has focus,
		// and nothing happens when no view has focus.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					0);
		}
	}

	// ////////////////////////////////
	@Override
	public int getCurrentPageIndex() {
		return pageManager.getCurrentPageIndex();
	}

	@Override
	public int getCurrentPagePosition() {
		return pageManager.getCurrentPagePosition();
	}

	@Override
	public PageObject getCurrentPageObj() {
		return pageManager.getCurrentPageObj();
	}

	@Override
	public PageObject getPageObjByPos(int position) {
		return pageManager.getPageObjByPos(position);
	}

	public abstract PageObject createPage(int position);

	@Override
	public ArrayList<PageObject> getPages() {
		return pageManager.getPages();
	}

	// 按模块名跳转的接口，此处不做处理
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
	public void showPage(int flag, String moduleName, int position, FilterObj obj,
			Animation in, Animation out) {

	}

	@Override
	public void showPage(int flag, String moduleName, int position, FilterObj obj,
			boolean isClearPage) {

	}

	@Override
	public void showPage(int flag, String moduleName, int position, FilterObj obj,
			boolean isClearPage, Animation in, Animation out) {

	}

	/**
	 * Module-based navigation is not handled in this class; this overload always returns null.
	 */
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

	// ////////////////////////////////
	
	@Override
	public void onResume() {
		super.onResume();
		// The page manager gets onResume before the root view is resolved and before location and
		// init work begins.
		pageManager.onResume();

		// On the first resume, realView is still null, so this lookup searches the whole window.
		realView = findViewById(getRootviewId());
		
		// Passes true only on the first resume after creation or onRelease.
		requestPermission(!isFinishInit);
		
		if (!isFinishInit) {
			isFinishInit = true;
			// Subclass hook that runs before the background init task is started.
			appWillEnterBackgroundInit(1);
			// 启动后台异步线程任务
			if(!waitEnterBackgroundInit(1)){
				mSystemInit.execute();				
			}
		
		}
	}
    			
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 and the first result entry are examined; granting it sets up
		// location and starts it.
		if (requestCode == 1) {
			if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initLocation();
				enableLocation();
			}
		}
	}
	
	private void requestPermission(boolean isFirst) {
		if (Build.VERSION.SDK_INT >= 23) {
	        // The combined condition is true exactly when fine location is granted, whatever
	        // isFirst is, and no permission request is made here.
	        if ((checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || !isFirst) 
	        		&& checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	        	initLocation();
				enableLocation();
	        }
		} else {
			// Below API 23, permissions are granted at install time, so location is set up
			// unconditionally.
			initLocation();
			enableLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Background-location activities keep their updates past onPause; those updates are
		// stopped in onRelease.
		if (!isBackgroundLocation()) {
			disableLocation();
		}
		pageManager.onPause();
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		pageManager.onRestart();
	}
	
	@Override
	public void onRelease() {
		
		if (isBackgroundLocation()) {
			disableLocation();
		}	
		
		pageManager.onRelease();

		// Clearing this flag makes a later onResume treat the activity as freshly started.
		isFinishInit = false;
		
		// Deleting temporary files runs on a new thread so that onDestroy does not block on file
		// I/O.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 删除缓存临时文件
				FileHelper.deleteFile();
			}

		}).start();
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		// Runs after super.onDestroy, so release always follows destruction of the Activity.
		onRelease() ;
	}
	
	@Override
	public boolean canExit() {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PageObject curPage = getCurrentPageObj();
			// The back key is offered to the current page first. Default handling, which can close
			// the activity, runs only if the page does not consume the key and canExit() is true;
			// otherwise the method returns true and the key counts as handled.
			if ((curPage == null || !curPage.getPage().onKeyDown(keyCode, event)) && canExit()) {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}		
		return result;
	}
	
	@Override
	public void showAlert(int resId) {
		String word = getResources().getString(resId);
		showAlert(word);
	}

	@Override
	public void showAlert(String word) {
		Toast.makeText(this, word, Toast.LENGTH_SHORT).show();

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PageObject pageObj = getCurrentPageObj();
		if (pageObj != null) {
			// Activity results are sent only to the page that is current when the result arrives.
			pageObj.getPage().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void showProgressDialog(final MyHttpHandler http, int msgId) {
		showProgressDialog(http, msgId, false);
	}
	
	@Override
	public void showProgressDialog(final MyHttpHandler http, int msgId,
			boolean cancelable) {
		String msg = getResources().getString(msgId);
		showProgressDialog(http, null, msg, cancelable);
	}

	@Override
	public void showProgressDialog(final MyHttpHandler http, String title,
			String msg) {
		showProgressDialog(http, title, msg, false);
	}

	@Override
	public void showProgressDialog(int msgId) {
		String msg = getResources().getString(msgId);
		showProgressDialog(null, null, msg, false);
	}

	private void showProgressDialog(final MyHttpHandler http, String title,
			String msg, boolean cancelable) {
		// Any previous dialog is dismissed before its reference is replaced.
		hideProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		// With a null message, a dialog object is created but never shown.
		if (msg != null) {
			// A title that is blank after trimming is left out.
			if (title != null && !"".equals(title.trim())) {
				mProgressDialog.setTitle(title);
			}
			mProgressDialog.setMessage(msg);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 转动的小圆圈
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean result = false;
					// The search key is swallowed. Back cancels the HTTP request and returns
					// false, so the dialog's default handling still applies, and that dismisses it
					// only when it is cancelable.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						result = true;
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (http != null) {
							http.cancel(true);
						}
					}
					return result;
				}
			});
			mProgressDialog.show();
		}
	}

	@Override
	public void hideProgressDialog() {
		// The reference is kept after dismissal, and a later call finds the dialog no longer
		// showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Location getMyLocation() {
		return mLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix is stored before it is forwarded, so a page that calls getMyLocation during the
		// callback sees the new value.
		mLocation = location;
		PageObject pageObj = getCurrentPageObj();
		if (pageObj != null) {
			pageObj.getPage().onLocationChanged(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onNewVersionUpdate(VersionInfo vi) {

	}

	@Override
	public String getVersion() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			if (packageInfo != null) {
				return packageInfo.versionName;
			}
		} catch (Exception e) {

		}
		// Fallback value used when the package lookup fails or returns null.
		return "1.0.0";
	}
	
	@Override
	public int getVersionCode() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			if (packageInfo != null) {
				return packageInfo.versionCode;
			}
		} catch (Exception e) {

		}
		// Fallback version code used when the package lookup fails.
		return 100000;
	}

	@Override
	public void showDialog(String title, String content, String cancelText,
			String okText, OnDialogListener listener) {
	}

	@Override
	public void showDialog(int style, int layoutId, String title,
			String content, String cancelText, String okText,
			OnDialogListener listener) {
	}

	@Override
	public void showDialog(int style, int layoutId, String title, String content,
			String cancelText, String okText, OnDialogListener listener,
			int gravity) {
	}

	@Override
	public void setTitle(View root, int layoutId) {
	}

	@Override
	public void setTitleCustomView(View root, View customView) {
	}
	
	@Override
	public void tel(String phone) {
		String strTel = phone;
		// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri
				.parse("tel:" + strTel));
		startActivity(intent);
	}
	
	@Override
	public void startAitalk() {

	}
	
	@Override
	public void cancelAitalk() {
		
	}
	
	@Override
	public boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the result is false.
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}
	
	@Override
	public void checkBaseDataDownLoad(boolean readLocal) {
	}

	/**
	 * Final so the init completion always reaches onFinishedInit with id 1.
	 */
	@Override
	public final void onPostExecute(Boolean result) {
		// 任务结束
		onFinishedInit(1);
	}
	

	// //////////////////////////////////////////////////////////////

	@Override
	public final Boolean doInBackground(Void... params_) {
		// Final; it calls the subclass hook and always reports success.
		appDidEnterBackgroundInit(1);
		return true;
	}

	@Override
	public Context getContext() {
		// Returns the Activity itself for the init task and other callers.
		return this ;
	}
	/**
	 * 系统初始化开始
	 */
	public void appWillEnterBackgroundInit(int id_) {
		
	}
	
	/**
	 * 是否暂不启动后台初始化任务，返回true时需调用doEnterBackgroundInit启动
	 */
	public boolean waitEnterBackgroundInit(int id_){
		// Defaults to false, so the init task starts during the first onResume.
		return false ;
	}
	
	/**
	 * 后台线程执行的同时调用
	 */
	public void appDidEnterBackgroundInit(int id_) {
		
	}

	/**
	 * 启动后台初始化任务（只执行一次）
	 */
	public final void doEnterBackgroundInit(){
		// The task runs at most once through this method; calls after the first are ignored.
		if(!isFinishBackgroundInit){
			isFinishBackgroundInit = true ;
			mSystemInit.execute();
		}		
	}

	/**
	 * 是否可以跳转页面
	 * 
	 * @return
	 */
	private boolean canShowingPage() {
		// Test-and-set of the transition lock; when it succeeds, the onPageActivity hook runs
		// before the transition begins.
		if (isShowingPage) {
			return false;
		} else {
			// 设置标志，当前正在执行动画
			isShowingPage = true;
			// 开始动画调用
			onPageActivity();
			return true;
		}
	}

	/** 获取当前是否正在执行动画 */
	@Override
	public boolean isShowingPage() {
		// True from canShowingPage until finishShowPage clears it, after any delay.
		return isShowingPage;
	}

	/**
	 * 结束页面切换状态，可按延迟时间延后
	 */
	private void finishShowPage() {
		// With a positive delay, the lock is held longer. For example, a delay of 300 keeps new
		// transitions refused for 300 ms after the animation ends. The Handler posts to the looper
		// of the thread that calls this method.
		long delayTime = getShowPageDelayTime();
		if (delayTime > 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isShowingPage = false;
				}
			}, delayTime);
		} else {
			isShowingPage = false;
		}
	}

	/**
	 * 获取延迟结束时间 单位 毫秒
	 * 
	 * @return
	 */
	public long getShowPageDelayTime() {
		// Defaults to 0, so the lock is released as soon as the animation ends.
		return 0;
	}

	@Override
	public void sendToPage(int resignId, int code, Object obj) {
		PageObject pageObj;
		// Scans the stack from the bottom and delivers only to the first page whose position
		// matches; if none matches, nothing is sent.
		for (int tem = 0; tem < pageManager.getPages().size(); tem++) {
			pageObj = pageManager.getPages().get(tem);
			if (pageObj.getPage() != null) {
				if (pageObj.getPage().getMyViewPosition() == resignId) {
					pageObj.getPage().onReceiveData(resignId, code, obj);
					break;
				}
			}
		}
	}

	@Override
	public String getCurrentModuleName() {
		// This class supports no modules, so the name is empty.
		return "";
	}

	/**
	 * Called with id 1 once the init task completes.
	 */
	public abstract void onFinishedInit(int flag);

}
