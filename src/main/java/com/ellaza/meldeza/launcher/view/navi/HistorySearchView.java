/*
 * Lists either the past search words or the past destinations in one ListView, switched by a row
 * of tabs, and re-reads both lists from UserMsg on every tab change or clear. showList rebuilds
 * the adapter from the cached mWords or mDests in list order, so an adapter row index is also an
 * index into that cache. Tapping a word puts it into the SearchView's edit text and runs the
 * search. Tapping a destination passes its PoiFavorite in a FilterObj to the page interface.
 * setPage must be called before any row is tapped.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Search history with two tabs: 0 the searched words (tap searches again), 1 the destinations
 * routed to (tap routes there again).
 */
public class HistorySearchView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set by setPage; onItemClick dereferences it without a null check.
	 */
	private SearchView mSearchView;
	private TextView mWordTab, mDestTab, mClear;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Only ever 0 (words) or 1 (destinations), because updateHistoryView(int) folds every other
	 * value to 0.
	 */
	private int mTabPosition;
	/**
	 * Snapshots of the last UserMsg reads; onItemClick indexes into these rather than into the
	 * adapter.
	 */
	private List<String> mWords = new ArrayList<String>();
	private List<PoiFavorite> mDests = new ArrayList<PoiFavorite>();

	public HistorySearchView(Context context) {
		super(context);
	}

	public HistorySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		LinearLayout tabs = BoardUi.row(context, this);
		mWordTab = tab(context, tabs, "搜索历史");
		mDestTab = tab(context, tabs, "历史目的地");
		mClear = tab(context, tabs, "清空");
		mListView = new ListView(context);
		// The adapter starts empty and is filled by showList.
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// A height of 0 with weight 1 lets the list take all the height left below the tab row.
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setVisibility(View.GONE);
	}

	private TextView tab(Context context, LinearLayout parent, String label) {
		TextView tv = new TextView(context);
		tv.setText(label);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		tv.setOnClickListener(this);
		parent.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	public void setPage(SearchView searchView) {
		mSearchView = searchView;
	}

	public int getTabPosition() {
		return mTabPosition;
	}

	/** Shows the tab (0 words, 1 destinations) with fresh lists. */
	public void updateHistoryView(int tab) {
		// Any value but 1, for example 5 or -1, selects the words tab.
		mTabPosition = tab == 1 ? 1 : 0;
		refreshHistoryListView();
	}

	/** Re-reads the word list and/or the destination list, keeping the tab. */
	public void updateHistoryView(boolean words, boolean dests) {
		if (words) {
			mWords = UserMsg.getSuggestWords();
		}
		if (dests) {
			mDests = UserMsg.getHisDestList();
		}
		// showList also runs when both flags are false, redrawing the current tab from the cached
		// lists.
		showList();
	}

	public void refreshHistoryListView() {
		updateHistoryView(true, true);
	}

	private void showList() {
		mWordTab.setSelected(mTabPosition == 0);
		mDestTab.setSelected(mTabPosition == 1);
		mWordTab.setTextColor(mTabPosition == 0 ? 0xff4fc3f7 : 0xff888888);
		mDestTab.setTextColor(mTabPosition == 1 ? 0xff4fc3f7 : 0xff888888);
		mAdapter.clear();
		if (mTabPosition == 0) {
			mAdapter.addAll(mWords);
		} else {
			for (PoiFavorite poi : mDests) {
				// A destination row is the name, then two spaces and the address; a null or empty
				// address leaves only the name, so name "A" with address "" shows "A".
				mAdapter.add(poi.name + (poi.address == null || poi.address.length() == 0 ? "" : "  " + poi.address));
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v == mWordTab) {
			updateHistoryView(0);
		} else if (v == mDestTab) {
			updateHistoryView(1);
		} else if (v == mClear) {
			// Clearing acts on the visible tab only, but both lists are then re-read.
			if (mTabPosition == 0) {
				UserMsg.clearSuggestWords();
			} else {
				UserMsg.clearHisDest();
			}
			refreshHistoryListView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mTabPosition == 0) {
			// The position is checked against the cached list that the rows were built from.
			if (position < mWords.size()) {
				String word = mWords.get(position);
				mSearchView.setEditTextKeyWord(word);
				mSearchView.gotoResultPage(word);
			}
		} else if (position < mDests.size()) {
			FilterObj filterObj = new FilterObj();
			filterObj.setTag(mDests.get(position));
			// The destination goes as the FilterObj tag, shown at the search page's own view
			// position.
			mSearchView.getPage().getAif().showPage(mSearchView.getPage().getMyViewPosition(), 20001, filterObj);
		}
	}
}
