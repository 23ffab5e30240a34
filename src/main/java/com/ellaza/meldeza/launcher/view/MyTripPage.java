/*
 * Shows one of three contents on the same page: the main view with the home and work addresses,
 * the history destinations list, or the favourites view. showContentView switches between them,
 * sets the title and reloads the shown content from UserMsg. Picking a place sends it to the map
 * page (20001) as a FilterObj tag, while the edit buttons send SET_HOME or SET_COM as the action
 * instead, so the place is picked on the map page. viewWillAppear reloads whichever content is
 * visible, and back steps from a list to the main view or leaves the page.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.view.navi.FavoriteView;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * My trip (page 102): go home / to work, history destinations, favourites. Routes and place
 * picking are done on the map page (20001) through a FilterObj.
 */
public class MyTripPage extends BasePage implements View.OnClickListener {
	public static final int CONTENT_MAIN = 1;
	public static final int CONTENT_HISTORY = 2;
	public static final int CONTENT_FAVORITE = 3;

	private Context mContext;
	private View mView;
	private ActivityInterface mAif;
	private View mMainView;
	private TextView mHomeView, mCompanyView;
	private ListView mHistDestView;
	private ArrayAdapter<String> mHistAdapter;
	/**
	 * Kept in the same order as the adapter rows, so the click handler can use a row position as
	 * an index here.
	 */
	private List<PoiFavorite> mHistDests = new ArrayList<PoiFavorite>();
	private FavoriteView mFavoriteView;
	private TextView mTitleView;
	/** Opened by a voice/outside command: back leaves the page at once. */
	private boolean isFromOutPage;

	public MyTripPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mContext = context;
		mView = view;
		mAif = aif;
		initView();
	}

	private void initView() {
		mTitleView = (TextView) mView.findViewById(R.id.mytrip_title);
		mView.findViewById(R.id.mytrip_back).setOnClickListener(this);
		mMainView = mView.findViewById(R.id.mytrip_main);
		mHomeView = (TextView) mView.findViewById(R.id.mytrip_home);
		mCompanyView = (TextView) mView.findViewById(R.id.mytrip_company);
		mHomeView.setOnClickListener(this);
		mCompanyView.setOnClickListener(this);
		mView.findViewById(R.id.mytrip_home_edit).setOnClickListener(this);
		mView.findViewById(R.id.mytrip_company_edit).setOnClickListener(this);
		mView.findViewById(R.id.mytrip_history).setOnClickListener(this);
		mView.findViewById(R.id.mytrip_favorite).setOnClickListener(this);
		mHistDestView = (ListView) mView.findViewById(R.id.mytrip_hist_dest);
		// The adapter holds display strings only; the PoiFavorite behind a row comes from
		// mHistDests.
		mHistAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mHistDestView.setAdapter(mHistAdapter);
		mHistDestView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Skips a click on a row that has no matching entry in the list.
				if (position < mHistDests.size()) {
					goMap(mHistDests.get(position), 0);
				}
			}
		});
		mFavoriteView = (FavoriteView) mView.findViewById(R.id.mytrip_favorite_view);
		mFavoriteView.setPage(null, this, true);
		// Starting on the main view also fills in the home and work texts.
		showContentView(CONTENT_MAIN, false);
	}

	public ActivityInterface getAif() {
		return mAif;
	}

	@Override
	public int getMyViewPosition() {
		return 102;
	}

	public View getHistDestView() {
		return mHistDestView;
	}

	public FavoriteView getFavoriteView() {
		return mFavoriteView;
	}

	public void setFromOutPage(boolean fromOutPage) {
		isFromOutPage = fromOutPage;
	}

	/** 1 main, 2 history destinations, 3 favourites; refresh reloads the lists. */
	public void showContentView(int type, boolean refresh) {
		// The refresh argument is not read, and every call reloads the content it shows. Types 1
		// to 3 each leave exactly one content visible; any other type hides all three but still
		// sets the main title and texts.
		mMainView.setVisibility(type == CONTENT_MAIN ? View.VISIBLE : View.GONE);
		mHistDestView.setVisibility(type == CONTENT_HISTORY ? View.VISIBLE : View.GONE);
		mFavoriteView.setVisibility(type == CONTENT_FAVORITE ? View.VISIBLE : View.GONE);
		switch (type) {
		case CONTENT_HISTORY:
			mTitleView.setText("历史目的地");
			refreshHistory();
			break;
		case CONTENT_FAVORITE:
			mTitleView.setText(mContext.getString(R.string.favorites));
			mFavoriteView.init();
			break;
		default:
			mTitleView.setText("我的行程");
			refreshMain();
			break;
		}
	}

	private void refreshMain() {
		PoiFavorite home = UserMsg.getHomeAddress();
		PoiFavorite company = UserMsg.getComAddress();
		mHomeView.setText(home == null ? "家：未设置" : "家：" + home.name);
		mCompanyView.setText(company == null ? "公司：未设置" : "公司：" + company.name);
	}

	private void refreshHistory() {
		// The list is replaced by what UserMsg returns, and the adapter rows are rebuilt from it
		// in the same order.
		mHistDests = UserMsg.getHisDestList();
		mHistAdapter.clear();
		for (PoiFavorite poi : mHistDests) {
			// Example: name "Station" with address "Road 1" gives "Station  Road 1", while a null
			// or empty address gives just "Station".
			mHistAdapter.add(poi.name + (poi.address == null || poi.address.length() == 0 ? "" : "  " + poi.address));
		}
		mHistAdapter.notifyDataSetChanged();
	}

	@Override
	public void viewWillAppear(int flag) {
		super.viewWillAppear(flag);
		// The visible content decides what is reloaded, so coming back from the map page shows
		// changes made there, such as a new home address.
		if (mMainView.getVisibility() == View.VISIBLE) {
			refreshMain();
		} else if (mHistDestView.getVisibility() == View.VISIBLE) {
			refreshHistory();
		} else {
			mFavoriteView.init();
		}
	}

	/** Routes to the place on the map page, or (place null) picks one there with the action. */
	private void goMap(PoiFavorite place, int action) {
		FilterObj filterObj = new FilterObj();
		// A place goes as the tag and the action stays unset; with no place, the action tells the
		// map page what to pick.
		if (place != null) {
			filterObj.setTag(place);
		} else {
			filterObj.setAction(action);
		}
		mAif.showPage(getMyViewPosition(), 20001, filterObj);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mytrip_back) {
			onBack();
		} else if (id == R.id.mytrip_home) {
			PoiFavorite home = UserMsg.getHomeAddress();
			// With a home set this routes there; with none it falls back to picking one, because
			// goMap uses the action only when the place is null.
			goMap(home, Commons.SET_HOME);
		} else if (id == R.id.mytrip_company) {
			PoiFavorite company = UserMsg.getComAddress();
			goMap(company, Commons.SET_COM);
		} else if (id == R.id.mytrip_home_edit) {
			goMap(null, Commons.SET_HOME);
		} else if (id == R.id.mytrip_company_edit) {
			goMap(null, Commons.SET_COM);
		} else if (id == R.id.mytrip_history) {
			showContentView(CONTENT_HISTORY, true);
		} else if (id == R.id.mytrip_favorite) {
			showContentView(CONTENT_FAVORITE, true);
		}
	}

	/** Back: a list goes back to the main view, the main view (or an outside opening) leaves. */
	public void onBack() {
		// From an outside opening, back leaves even when a list is showing. The flag is cleared
		// and the main view restored before leaving, so the next opening starts on the main view.
		if (isFromOutPage || mMainView.getVisibility() == View.VISIBLE) {
			isFromOutPage = false;
			showContentView(CONTENT_MAIN, false);
			mAif.showPrevious();
		} else {
			showContentView(CONTENT_MAIN, false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
