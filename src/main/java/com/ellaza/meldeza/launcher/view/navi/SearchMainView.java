/*
 * Builds three rows in code: home and company entries, each with an edit button, then nearby,
 * favourites and history. After init the entries show the saved home and company names. A tap on
 * an entry routes to the saved place through the host page, or opens that page to pick a place
 * when none is saved, while the edit buttons always pick. setPage is needed before clicks: it
 * links the search view and registers the panel with the manager, so carGoLimit statuses reach the
 * search view, and removeObserver undoes the registration.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;

/**
 * Main panel of the search page: go home / go to work (with their edit buttons), nearby search,
 * favourites and search history.
 */
public class SearchMainView extends BaseView implements View.OnClickListener {
	/**
	 * Linked by setPage; onClick and updata reach the host page and the limit handling through it.
	 */
	private SearchView mSearchView;
	private TextView mHomeText, mCompanyText;
	private LinearLayout mGoHome, mGoCompany, mHomeEdit, mCompanyEdit, mNearby;
	private TextView mFavorite, mHistory;

	public SearchMainView(Context context) {
		super(context);
	}

	public SearchMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		LinearLayout homeRow = BoardUi.row(context, this);
		mGoHome = entry(context, homeRow, R.id.ll_go_home, R.id.layout_home_limit);
		// Child 0 is the label added first by entry; the hidden limit notice is child 1.
		mHomeText = (TextView) mGoHome.getChildAt(0);
		mHomeEdit = editButton(context, homeRow, R.id.ll_home_route_edit, R.id.image_edit_home);
		LinearLayout companyRow = BoardUi.row(context, this);
		mGoCompany = entry(context, companyRow, R.id.ll_go_company, R.id.layout_company_limit);
		mCompanyText = (TextView) mGoCompany.getChildAt(0);
		mCompanyEdit = editButton(context, companyRow, R.id.ll_company_route_edit, R.id.image_edit_company);
		LinearLayout row = BoardUi.row(context, this);
		// Nearby reuses the entry layout, so it also gets a hidden limit notice; its text is set
		// here because init fills only home and company.
		mNearby = entry(context, row, R.id.ll_search_neary, R.id.layout_nearby_limit);
		((TextView) mNearby.getChildAt(0)).setText("周边");
		mFavorite = textButton(context, row, "收藏夹");
		mHistory = textButton(context, row, "历史");
	}

	/**
	 * Makes a clickable horizontal layout holding a label that takes the spare width and a hidden
	 * limit notice, with the given ids, and gives the layout weight 1 in its row.
	 */
	private LinearLayout entry(Context context, LinearLayout parent, int id, int limitId) {
		LinearLayout layout = new LinearLayout(context);
		layout.setId(id);
		layout.setOrientation(HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOnClickListener(this);
		TextView tv = new TextView(context);
		tv.setTextSize(18);
		layout.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView limit = new TextView(context);
		limit.setId(limitId);
		limit.setText("行车中不可设置");
		limit.setVisibility(View.GONE);
		layout.addView(limit);
		parent.addView(layout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return layout;
	}

	/**
	 * Wraps the edit icon in a clickable layout with the given id; onClick compares against this
	 * layout, not the image.
	 */
	private LinearLayout editButton(Context context, LinearLayout parent, int id, int imageId) {
		LinearLayout layout = new LinearLayout(context);
		layout.setId(id);
		layout.setOnClickListener(this);
		ScaleImageView image = new ScaleImageView(context);
		image.setId(imageId);
		image.setImageResource(R.drawable.nav_ic_edit);
		layout.addView(image);
		parent.addView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private TextView textButton(Context context, LinearLayout parent, String label) {
		TextView tv = new TextView(context);
		tv.setText(label);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 16, 0, 16);
		tv.setOnClickListener(this);
		parent.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	/**
	 * Registering here ties observation to the page link; removeObserver is its counterpart, or
	 * the manager keeps calling this view.
	 */
	public void setPage(SearchView searchView) {
		mSearchView = searchView;
		mNaviManager.addObserver(this);
	}

	/** Refreshes the home and company rows. */
	public void init() {
		PoiFavorite home = UserMsg.getHomeAddress();
		PoiFavorite company = UserMsg.getComAddress();
		// null means unset and shows a prompt to set it; otherwise the saved name follows the
		// label.
		mHomeText.setText(home == null ? "回家（点击设置）" : "回家：" + home.name);
		mCompanyText.setText(company == null ? "去公司（点击设置）" : "去公司：" + company.name);
	}

	public void removeObserver() {
		mNaviManager.deleteObserver(this);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		// Only carGoLimit is forwarded, and only once a search view is linked; the data must be a
		// non-null Boolean.
		if (status == MapStatus.carGoLimit && mSearchView != null) {
			mSearchView.carGoLimit((Boolean) data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mGoHome) {
			// A saved home is routed to directly; null falls back to picking with SET_HOME.
			goOrSet(UserMsg.getHomeAddress(), Commons.SET_HOME);
		} else if (v == mGoCompany) {
			goOrSet(UserMsg.getComAddress(), Commons.SET_COM);
		} else if (v == mHomeEdit) {
			// Edit passes null so the picker opens even when a place is already saved.
			goOrSet(null, Commons.SET_HOME);
		} else if (v == mCompanyEdit) {
			goOrSet(null, Commons.SET_COM);
		} else if (v == mNearby) {
			mSearchView.getPage().showContentView(2);
		} else if (v == mFavorite) {
			mSearchView.getPage().showContentView(5);
		} else if (v == mHistory) {
			mSearchView.showHistorySearchView();
		}
	}

	/** Routes to the place on the map page, or (place null) picks it there with the set action. */
	private void goOrSet(PoiFavorite place, int setAction) {
		// Only one of tag or action is set: the place when it is known, else the set action.
		FilterObj filterObj = new FilterObj();
		if (place != null) {
			filterObj.setTag(place);
		} else {
			filterObj.setAction(setAction);
		}
		// The filter goes to showPage together with the host page's own position.
		mSearchView.getPage().getAif().showPage(mSearchView.getPage().getMyViewPosition(), 20001, filterObj);
	}
}
