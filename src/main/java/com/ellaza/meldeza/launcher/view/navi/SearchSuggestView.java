/*
 * Lists one row per suggested POI, its name plus its district when present, and a tap hands that
 * POI's name to the search view's result page. refreshListView fills the POI list and the adapter
 * rows together, so a row position indexes the same POI.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions while typing; tapping one searches for it.
 */
public class SearchSuggestView extends BaseView implements AdapterView.OnItemClickListener {
	private SearchView mSearchView;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Starts empty, so taps before the first refresh find no POI.
	 */
	private List<PoiObj> mPois = new ArrayList<PoiObj>();

	public SearchSuggestView(Context context) {
		super(context);
	}

	public SearchSuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		mListView = new ListView(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
	}

	public void setPage(SearchView searchView) {
		mSearchView = searchView;
	}

	public void refreshListView(List<PoiObj> pois) {
		// Copies the passed list, so later changes the caller makes to it do not shift which POI a
		// row stands for.
		mPois = new ArrayList<PoiObj>(pois);
		mAdapter.clear();
		for (PoiObj poi : mPois) {
			String district = poi.getDistrict();
			// A null or empty district adds nothing; e.g. name A with district B gives "A  B".
			mAdapter.add(poi.getName() + (district == null || district.length() == 0 ? "" : "  " + district));
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the POI list are ignored; setPage must have been called before a row is
		// tapped.
		if (position < mPois.size()) {
			mSearchView.gotoResultPage(mPois.get(position).getName());
		}
	}
}
