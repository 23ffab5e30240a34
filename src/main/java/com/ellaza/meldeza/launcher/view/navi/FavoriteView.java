/*
 * Lists the saved favourite places from UserMsg and acts on them through whichever page setPage
 * chose. A tap sends the favourite as the FilterObj tag to page 20001, and a long tap deletes it
 * and reloads. Adding either opens page 20001 with the SET_FAV action or switches the search page
 * to content view 1. setPage must run before any of these, because getAif and getPagePosition read
 * the page that isFromTrip selects.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.view.MyTripPage;
import com.ellaza.meldeza.launcher.view.SearchPage;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite places, on the search page or on my trip page. Tap routes to a place, long tap
 * removes it; adding goes through a search (search page) or a pick on the map (my trip).
 */
public class FavoriteView extends BaseView implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private SearchPage mSearchPage;
	private MyTripPage mTripPage;
	private boolean isFromTrip;
	private TextView mEmptyView;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private List<PoiFavorite> mFavorites = new ArrayList<PoiFavorite>();

	public FavoriteView(Context context) {
		super(context);
	}

	public FavoriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		mEmptyView = new TextView(context);
		mEmptyView.setText("还没有收藏的地点");
		mEmptyView.setPadding(24, 24, 24, 24);
		addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mListView = new ListView(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setVisibility(View.GONE);
	}

	public void setPage(SearchPage searchPage, MyTripPage tripPage, boolean fromTrip) {
		mSearchPage = searchPage;
		mTripPage = tripPage;
		isFromTrip = fromTrip;
	}

	private ActivityInterface getAif() {
		return isFromTrip ? mTripPage.getAif() : mSearchPage.getAif();
	}

	private int getPagePosition() {
		return isFromTrip ? mTripPage.getMyViewPosition() : mSearchPage.getMyViewPosition();
	}

	/** Reloads the list. */
	public void init() {
		// The favourites are read afresh on every call; adapter row i is entry i of mFavorites,
		// which the click handlers rely on.
		mFavorites = UserMsg.getFavorites();
		mAdapter.clear();
		for (PoiFavorite poi : mFavorites) {
			// The address follows after two spaces only when it is non-null and non-empty; for
			// example, a place with an empty address shows just its name.
			mAdapter.add(poi.name + (poi.address == null || poi.address.length() == 0 ? "" : "  " + poi.address));
		}
		mAdapter.notifyDataSetChanged();
		mEmptyView.setVisibility(mFavorites.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** Starts adding a favourite. */
	public void addFavoritePoi() {
		// While Configs.IS_LIMIT is set, adding does nothing, and long taps delete nothing.
		if (Configs.IS_LIMIT) {
			return;
		}
		if (isFromTrip) {
			FilterObj filterObj = new FilterObj();
			filterObj.setAction(Commons.SET_FAV);
			getAif().showPage(getPagePosition(), 20001, filterObj);
		} else {
			// On the search page, adding goes through that page's own search, with its set type
			// switched to SET_FAV.
			mSearchPage.setSetType(Commons.SET_FAV);
			mSearchPage.showContentView(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < mFavorites.size()) {
			FilterObj filterObj = new FilterObj();
			filterObj.setTag(mFavorites.get(position));
			getAif().showPage(getPagePosition(), 20001, filterObj);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long tap after a delete; when the row is out of range or the
		// limit is on, false leaves the long tap unhandled.
		if (position < mFavorites.size() && !Configs.IS_LIMIT) {
			UserMsg.deleteFavorite(mFavorites.get(position));
			init();
			return true;
		}
		return false;
	}

	/** True: the page goes back to its main view. */
	public boolean onBack() {
		return true;
	}
}
