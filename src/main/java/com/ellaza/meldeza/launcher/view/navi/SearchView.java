/*
 * Hosts a search screen with three child panels (main, history, suggestion) and shows only one at
 * a time, while the owning SearchPage runs the actual searches. Typed text triggers suggestion
 * searches when the network is linked, and the search action or a controller ENTER submits a
 * keyword search. onBack steps from suggestion to history to main before handing back control, and
 * carGoLimit switches the screen into or out of a restricted mode. initView must run before the
 * other methods because it assigns every child view, and setPage must be called before any handler
 * that uses mPage.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.scale.ScaleEditText;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.view.SearchPage;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.view.navi.utils.NetInfoUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;
import com.meldeza.android.welink.control.input.IEditorActionListener;

import java.util.List;

public class SearchView extends BaseView implements View.OnClickListener,
		TextWatcher, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
	private SearchMainView mSearchMainView;
	private HistorySearchView mHistorySearchView;
	private SearchSuggestView mSearchSuggestView;

	/**
	 * Overlay that is shown only while carGoLimit is restricting input.
	 */
	private View layout_search_limit;
	private SearchPage mPage;
	/** 搜索关键字 */
	private ScaleEditText mSearchEdit;
	private ScaleImageView mIvClear;
	private ScaleTextView mTvCity;

	private String mKeyword;
	/**
	 * Set after the first offline toast so that later keystrokes while offline stay silent;
	 * clear() resets it.
	 */
	private boolean mNetTip = false;
	/**
	 * True after setFromPage; in that case onBack from the history panel also asks MainActivity to
	 * show another page.
	 */
	private boolean mFromMapPage = false;

	private Context mContext;
	private View mView;
	private ScaleLinearLayout mCitySelectLayout;
	//搜索框布局
	private ScaleRelativeLayout mSearchTitleLayout;

	public SearchView(Context context) {
		super(context);
	}
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void initView(Context context) {
		mContext = context;
		
		// The layout is inflated without a parent and then added with -1, -1, which is
		// MATCH_PARENT for both width and height.
		mView = LayoutInflater.from(context).inflate(R.layout.navi_searchview_layout, null);
		addView(mView, new LinearLayout.LayoutParams(-1, -1));
		
		mSearchMainView = (SearchMainView) mView.findViewById(R.id.search_main_view);
		mSearchMainView.setPage(this);

		mHistorySearchView = (HistorySearchView) mView.findViewById(R.id.search_history_view);
		mHistorySearchView.setPage(this);

		mSearchSuggestView = (SearchSuggestView) mView.findViewById(R.id.search_suggest_view);
		mSearchSuggestView.setPage(this);

		mSearchTitleLayout = (ScaleRelativeLayout) mView.findViewById(R.id.ll_search_title);
		layout_search_limit = (View) mView.findViewById(R.id.layout_search_limit);
		mSearchEdit = (ScaleEditText) mView.findViewById(R.id.search_edit);
		// Configs.isKeyboardStart is a static flag, so the input controller is started with an
		// edit field only once; later instances only replace the controller's listener below.
		if (Configs.isKeyboardStart == false) {
			Configs.isKeyboardStart = true;
			((MainActivity) mContext).mMainController.mInputController.start(mSearchEdit);
		}
		((MainActivity) mContext).mMainController.mInputController.setListener(new IEditorActionListener() {
			public void onEditorAction(EditText editText, Object keyCode) {
				if ((keyCode instanceof String) && !TextUtils.isEmpty((String) keyCode)) {
					if (((String) keyCode).equals("ENTER")) {
						SearchView.this.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null);
						((MainActivity) mContext).mMainController.mInputController.setInputViewVisible(false);
					}
				}
			}
		});
		// Returning true consumes the touch, so the EditText's own touch handling does not run and
		// the controller places input through setCurrentEditText instead.
		mSearchEdit.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// The switch happens only from the main panel and only when history is not already
				// showing, so repeated touches do not reload history.
				if (mSearchMainView.getVisibility() == View.VISIBLE && mHistorySearchView.getVisibility() != View.VISIBLE) {
					mFromMapPage = false;
					showHistorySearchView();
				}
				((MainActivity) mContext).mMainController.mInputController.setCurrentEditText(mSearchEdit, event);
				return true;
			}
		});

		mIvClear = (ScaleImageView) mView.findViewById(R.id.iv_clear_edit);
		mCitySelectLayout = (com.ellaza.scale.ScaleLinearLayout) mView.findViewById(R.id.ll_city_select);
		mTvCity = (ScaleTextView) mView.findViewById(R.id.tv_select_city);

		// The 45/12 dp padding is the main-panel look; the history panel switches it to 18 dp with
		// no top padding.
		mSearchTitleLayout.setPadding(getDp(45), getDp(12), getDp(45), 0);

		setListener();
	}

	private void setListener() {
		// Touching the root view hides the keyboard and drops focus from the edit field, through
		// onTouch.
		mView.setOnTouchListener(this);
		mSearchEdit.addTextChangedListener(this);
		mSearchEdit.setOnFocusChangeListener(this);
		mSearchEdit.setOnEditorActionListener(this);
		mIvClear.setOnClickListener(this);
		mCitySelectLayout.setOnClickListener(this);
	}

	@Override
	public boolean onEditorAction(TextView tv, int action, KeyEvent kv) {
		if (action == EditorInfo.IME_ACTION_SEARCH) {
			mPage.closeInputMethod(mContext, mSearchEdit);
			String word = mSearchEdit.getText().toString().trim();
			if (!TextUtils.isEmpty(word)) {
				gotoResultPage(word);
			} else {
				if (!mPage.isShowCitySelectView()) {
					mPage.showToast(R.string.navi_please_input_keyword);
				}
			}
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.search_edit:
			if (hasFocus) {
				// Gaining focus while on the main panel moves to history, the same as a touch on
				// the field.
				if (mSearchMainView.getVisibility() == View.VISIBLE) {
					mFromMapPage = false;
					showHistorySearchView();
				}
			}
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		closeInput();
		// Returning false lets the touch continue on to the touched children after the keyboard is
		// closed.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_edit:
			mPage.closeInputMethod(mContext, mSearchEdit);
			mSearchEdit.setText(null);
			// Both panels are GONE only while the suggestion panel is showing, so clearing the
			// text then falls back to history. The setText(null) above fires onTextChanged with
			// empty text, which returns early.
			if (mHistorySearchView.getVisibility() == View.GONE
					&& mSearchMainView.getVisibility() == View.GONE) {
				mHistorySearchView.setVisibility(View.VISIBLE);
				mSearchSuggestView.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_city_select:
			mPage.closeInputMethod(mContext, mSearchEdit);
			mPage.showContentView(4);
			break;
		}
	}
	/**
	 * Focus is cleared after the input method closes, so a later touch or focus gain can switch
	 * panels again.
	 */
	public void closeInput() {
		mPage.closeInputMethod(mContext, mSearchEdit);
		if (mSearchEdit.isFocused())
			mSearchEdit.clearFocus();
	}

	public void updata(MapStatus mapStatus, Object params) {

	}

	public SearchMainView getSearchMainView() {
		return mSearchMainView;
	}

	public HistorySearchView getHistorySearchView() {
		return mHistorySearchView;
	}

	public ScaleEditText getEditText() {
		return mSearchEdit;
	}

	public void setPage(SearchPage page) {
		this.mPage = page;
	}

	public SearchPage getPage() {
		return this.mPage;
	}

	public void setFromPage() {
		mFromMapPage = true;
	}

	public void setCityText(String city) {
		if (!Utils.isNull(city)) {
			mTvCity.setText(city);
		}
	}

	/**
	 * Blank words are ignored. The current network state is passed in, so the page can choose how
	 * to run the search.
	 */
	public void gotoResultPage(String word) {
		if (Utils.isNull(word)) {
			return;
		}
		mPage.setSearchParam(word, 1, false);
		mPage.startSearchByKeyword(NetInfoUtil.getInstance().isNetLinked());
	}

	/**
	 * keyword must not be null because its length is read. Both setText calls fire onTextChanged,
	 * so a non-empty keyword starts a suggestion search, and the caret is placed at the end.
	 */
	public void setEditTextKeyWord(String keyword) {
		mSearchEdit.requestFocus();
		mSearchEdit.setText(null);
		mSearchEdit.setText(keyword);
		mSearchEdit.setSelection(keyword.length());
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit. Text that Utils.isNull rejects stops here, so clearing the field
		// never starts a search.
		if (Utils.isNull(s.toString())) {
			return;
		}
		if (NetInfoUtil.getInstance().isNetLinked()) {
			mPage.setSearchParam(s.toString(), 1, false);
			mPage.startSearchBySuggestWord();
		} else {
			// Offline, only the first change shows the toast: typing "ab" shows it for "a" and not
			// for "ab".
			if (mNetTip == false) {
				mPage.showToast(R.string.navi_please_check_net);
				mNetTip = true;
			}
		}
	}

	public void init() {
		carGoLimit(Configs.IS_LIMIT);
	}
	
	/**
	 * Focus is cleared before the text is emptied, so the focus listener does not jump back to
	 * history. needInit also re-initialises the main panel.
	 */
	public void showSearchMainView(boolean needInit) {
		mSearchMainView.setVisibility(View.VISIBLE);
		mHistorySearchView.setVisibility(View.GONE);
		mSearchSuggestView.setVisibility(View.GONE);
		mSearchTitleLayout.setPadding(getDp(45), getDp(12), getDp(45), 0);
		mSearchTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.navi_search_bg));
		if (mSearchEdit.isFocused()) {
			mSearchEdit.clearFocus();
		}
		mSearchEdit.setText(null);
		if (needInit) {
			mSearchMainView.init();
		}
	}

	/**
	 * Same as showHistorySearchView except for the value 1 passed to updateHistoryView.
	 */
	public void showHistoryViewFromOutTag() {
		mHistorySearchView.setVisibility(View.VISIBLE);
		mSearchMainView.setVisibility(View.GONE);
		mSearchSuggestView.setVisibility(View.GONE);
		mSearchTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.navi_search_title));
		mSearchTitleLayout.setPadding(getDp(18), 0, getDp(18), 0);
		mHistorySearchView.updateHistoryView(1);
	}

	public void showHistorySearchView() {
		mHistorySearchView.setVisibility(View.VISIBLE);
		mSearchMainView.setVisibility(View.GONE);
		mSearchSuggestView.setVisibility(View.GONE);
		mSearchTitleLayout.setBackgroundColor(mContext.getResources().getColor(R.color.navi_search_title));
		mSearchTitleLayout.setPadding(getDp(18), 0, getDp(18), 0);
		mHistorySearchView.updateHistoryView(0);
	}

	public void showSearchSuggestView() {
		mSearchSuggestView.setVisibility(View.VISIBLE);
		mHistorySearchView.setVisibility(View.GONE);
		mSearchMainView.setVisibility(View.GONE);
	}

	public void updateHistoryView() {
		mHistorySearchView.updateHistoryView(true, false);
	}

	/**
	 * Switches to the suggestion panel before filling it, so results always appear even if another
	 * panel was showing.
	 */
	public void refreshListView(List<PoiObj> suggestPois) {
		showSearchSuggestView();
		mSearchSuggestView.refreshListView(suggestPois);
	}

	public void removeObserver() {
		if (mSearchMainView != null) {
			mSearchMainView.removeObserver();
		}
	}

	/**
	 * Returns true only when neither the suggestion panel nor the history panel is showing,
	 * letting the caller handle back. For example, from suggestion it goes to history with the
	 * text cleared, and from history it goes to main, both returning false.
	 */
	public boolean onBack() {
		boolean isBack = true;
		mPage.closeInputMethod(mContext, mSearchEdit);
		if (mSearchEdit.isFocused()) {
			mSearchEdit.clearFocus();
		}
		if (mSearchSuggestView.getVisibility() == View.VISIBLE) {
			showHistorySearchView();
			mSearchEdit.setText(null);
			isBack = false;
		} else if (mHistorySearchView.getVisibility() == View.VISIBLE) {
			// Coming from the map page, flags are reset before the page type and target page are
			// set, then the main panel is still restored for the next visit.
			if (mFromMapPage) {
				clear();
				mPage.setSetType(8);
				((MainActivity) mContext).showPage(mPage.getMyViewPosition(), 20001, null);
			}
			showSearchMainView(false);
			isBack = false;
		} else if (mSearchMainView.getVisibility() == View.VISIBLE) {
			clear();
		} else {
			// Any other panel state only resets the flags and returns true.
			clear();
		}
		return isBack;
	}

	/**
	 * dp转化为像素
	 */
	private int getDp(int dp) {
		// The cast truncates. At a density of 2.0, getDp(45) gives 90 px and getDp(18) gives 36
		// px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * Both disappear callbacks ignore their status argument and only close input.
	 */
	public void viewWillDisappear(int personPageStatus) {
		closeInput();
	}

	public void viewDidDisappear(int mSearchStatus) {
		closeInput();
	}

	/**
	 * Resets the per-visit flags, so the offline toast can show again and back no longer returns
	 * to the map page.
	 */
	private void clear() {
		mNetTip = false;
		mFromMapPage = false;
	}

	/**
	 * isLimit is unboxed, so a null value throws. When restricted, it disables the title, edit
	 * field, clear button, city selector, route edits and nearby search, and swaps the edit icons
	 * to their disabled form. When not restricted, it re-enables all of these and hides every
	 * limit overlay.
	 */
	public void carGoLimit(Boolean isLimit) {
		ScaleImageView image_edit_home = (ScaleImageView) mSearchMainView.findViewById(R.id.image_edit_home);
		ScaleImageView image_edit_company = (ScaleImageView) mSearchMainView.findViewById(R.id.image_edit_company);
		if (isLimit) {
			mPage.closeInputMethod(mContext, mSearchEdit);
			mSearchTitleLayout.setEnabled(false);
			layout_search_limit.setVisibility(View.VISIBLE);
			mSearchEdit.setEnabled(false);
			mIvClear.setEnabled(false);
			mCitySelectLayout.setEnabled(false);
			mSearchMainView.findViewById(R.id.ll_home_route_edit).setEnabled(false);
			mSearchMainView.findViewById(R.id.ll_company_route_edit).setEnabled(false);
			image_edit_home.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit_disable));
			image_edit_company.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit_disable));

			// Under the restriction, the home and company shortcuts stay usable only when an
			// address is saved; otherwise they are disabled and their overlay is shown.
			if (UserMsg.getHomeAddress() == null) {
				mSearchMainView.findViewById(R.id.ll_go_home).setEnabled(false);
				mSearchMainView.findViewById(R.id.layout_home_limit).setVisibility(View.VISIBLE);
			} else {
				mSearchMainView.findViewById(R.id.ll_go_home).setEnabled(true);
				mSearchMainView.findViewById(R.id.layout_home_limit).setVisibility(View.GONE);
			}
			if (UserMsg.getComAddress() == null) {
				mSearchMainView.findViewById(R.id.ll_go_company).setEnabled(false);
				mSearchMainView.findViewById(R.id.layout_company_limit).setVisibility(View.VISIBLE);
			} else {
				mSearchMainView.findViewById(R.id.ll_go_company).setEnabled(true);
				mSearchMainView.findViewById(R.id.layout_company_limit).setVisibility(View.GONE);
			}
			mSearchMainView.findViewById(R.id.ll_search_neary).setEnabled(false);
			mSearchMainView.findViewById(R.id.layout_nearby_limit).setVisibility(View.VISIBLE);
		} else {
			mSearchTitleLayout.setEnabled(true);
			mSearchEdit.setEnabled(true);
			mIvClear.setEnabled(true);
			mCitySelectLayout.setEnabled(true);
			layout_search_limit.setVisibility(View.GONE);
			mSearchMainView.findViewById(R.id.layout_nearby_limit).setVisibility(View.GONE);
			mSearchMainView.findViewById(R.id.layout_home_limit).setVisibility(View.GONE);
			mSearchMainView.findViewById(R.id.layout_company_limit).setVisibility(View.GONE);
			image_edit_home.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit));
			image_edit_company.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nav_ic_edit));
			mSearchMainView.findViewById(R.id.ll_go_home).setEnabled(true);
			mSearchMainView.findViewById(R.id.ll_go_company).setEnabled(true);
			mSearchMainView.findViewById(R.id.ll_home_route_edit).setEnabled(true);
			mSearchMainView.findViewById(R.id.ll_company_route_edit).setEnabled(true);
			mSearchMainView.findViewById(R.id.ll_search_neary).setEnabled(true);
		}
		// A visible suggestion panel is laid out again and refocused, because its surroundings may
		// have changed enabled state.
		if (mSearchSuggestView.getVisibility() == View.VISIBLE) {
			mSearchSuggestView.requestLayout();
			mSearchSuggestView.requestFocus();
		}
	}
}
