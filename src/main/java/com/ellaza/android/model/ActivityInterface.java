package com.ellaza.android.model;

import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.ellaza.android.net.MyHttpHandler;

import java.util.ArrayList;

/**
 * What a page may ask of the activity that hosts it: the page stack, dialogs, input and
 * system information.
 */
public interface ActivityInterface {

	int getScreenWidth();

	int getScreenHeight();

	// page stack
	void pushPage(PageObject newPage, int flag, FilterObj obj);

	PageObject pushPage(int position, int flag, FilterObj obj);

	void popCurrentPage();

	void showPage(int position);

	void showPage(int position, FilterObj obj);

	void showPage(int flag, int position, FilterObj obj);

	void showPage(int flag, int position, FilterObj obj, Animation in, Animation out);

	void showPage(int flag, int position, FilterObj obj, boolean isClearPage);

	void showPage(int flag, int position, FilterObj obj, boolean isClearPage, Animation in,
			Animation out);

	void showPrevious();

	void showPrevious(FilterObj obj);

	void showPrevious(int flag, FilterObj obj);

	void showPrevious(int flag, FilterObj obj, Animation in, Animation out);

	void showJumpPrevious(int flag, int index, FilterObj obj);

	void showJumpPrevious(int flag, int index, FilterObj obj, Animation in, Animation out);

	void showJumpFirstPage(int flag, int index, FilterObj obj);

	void showJumpFirstPage(int flag, int index, FilterObj obj, Animation in, Animation out);

	// page stack addressed by module name
	void showPage(String moduleName, int position);

	void showPage(String moduleName, int position, FilterObj obj);

	void showPage(int flag, String moduleName, int position, FilterObj obj);

	void showPage(int flag, String moduleName, int position, FilterObj obj, Animation in,
			Animation out);

	void showPage(int flag, String moduleName, int position, FilterObj obj, boolean isClearPage);

	void showPage(int flag, String moduleName, int position, FilterObj obj, boolean isClearPage,
			Animation in, Animation out);

	PageObject pushPage(String moduleName, int position, int flag, FilterObj obj);

	void showJumpPrevious(int flag, String moduleName, int index, FilterObj obj);

	void showJumpPrevious(int flag, String moduleName, int index, FilterObj obj, Animation in,
			Animation out);

	void showJumpFirstPage(int flag, String moduleName, int index, FilterObj obj);

	void showJumpFirstPage(int flag, String moduleName, int index, FilterObj obj, Animation in,
			Animation out);

	PageObject getPageObjByPos(String moduleName, int position);

	void sendToPage(String moduleName, int flag, int code, Object obj);

	// input
	void showSoftInput(EditText et);

	void hideSoftInput(EditText et);

	// stack state
	int getCurrentPageIndex();

	int getCurrentPagePosition();

	PageObject getCurrentPageObj();

	PageObject getPageObjByPos(int position);

	ArrayList<PageObject> getPages();

	boolean isShowingPage();

	void sendToPage(int resignId, int code, Object obj);

	String getCurrentModuleName();

	// lifecycle
	void onRelease();

	boolean canExit();

	void finish();

	// alerts and dialogs
	void showAlert(int resId);

	void showAlert(String word);

	void showProgressDialog(MyHttpHandler http, int msgId);

	void showProgressDialog(MyHttpHandler http, int msgId, boolean cancelable);

	void showProgressDialog(MyHttpHandler http, String title, String msg);

	void showProgressDialog(int msgId);

	void hideProgressDialog();

	void showDialog(String title, String content, String cancelText, String okText,
			OnDialogListener listener);

	void showDialog(int style, int layoutId, String title, String content, String cancelText,
			String okText, OnDialogListener listener);

	void showDialog(int style, int layoutId, String title, String content, String cancelText,
			String okText, OnDialogListener listener, int gravity);

	void setTitle(View root, int layoutId);

	void setTitleCustomView(View root, View customView);

	// system
	Location getMyLocation();

	void onNewVersionUpdate(VersionInfo vi);

	String getVersion();

	int getVersionCode();

	void tel(String phone);

	void startAitalk();

	void cancelAitalk();

	boolean checkNetworkState();

	void checkBaseDataDownLoad(boolean readLocal);
}
