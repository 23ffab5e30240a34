/*
 * Lets the user pick a city by typing: each text change runs a city search through the CityUtil
 * instance, whose callbacks fill mCitys and the list adapter in the same order. A tap hands the
 * chosen city's name, a city code looked up from its point, and the point itself back to the
 * search page. setPage must be called before init or any tap, since the page closes the input
 * method and takes the result.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ellaza.meldeza.launcher.view.SearchPage;
import com.ellaza.meldeza.launcher.view.navi.bean.CityInfo;
import com.ellaza.meldeza.launcher.view.navi.utils.CityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * City choice of the search page: all cities of the map data, filtered by name or pinyin as the
 * user types. Choosing one moves the search (and the map) there.
 */
public class CitySelectView extends BaseView implements AdapterView.OnItemClickListener, CityUtil.onSearchCitysListener {
	private SearchPage mPage;
	private EditText mEditText;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private List<CityInfo> mCitys = new ArrayList<CityInfo>();

	public CitySelectView(Context context) {
		super(context);
	}

	public CitySelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		mEditText = new EditText(context);
		mEditText.setHint("输入城市名或拼音");
		mEditText.setSingleLine(true);
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit with surrounding spaces trimmed, so a field holding only
				// spaces lists all cities, just like an empty one.
				search(s.toString().trim());
			}
		});
		mListView = new ListView(context);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		setVisibility(View.GONE);
	}

	public void setPage(SearchPage page) {
		mPage = page;
	}

	public void init() {
		mEditText.setText(null);
		search("");
	}

	private void search(String keyword) {
		CityUtil cityUtil = CityUtil.getInstance(getContext());
		// The listener is set before every search so that this search's results come back to this
		// view.
		cityUtil.setSearchCitysListener(this);
		if (keyword.length() == 0) {
			cityUtil.searchAllCitys();
		} else {
			cityUtil.searchCityByKeyword(keyword);
		}
	}

	private void show(List<CityInfo> citys) {
		// mCitys takes the callback's list as it is, and adapter row i shows the name of mCitys
		// entry i; onItemClick relies on that order.
		mCitys = citys;
		mAdapter.clear();
		for (CityInfo city : citys) {
			mAdapter.add(city.getName());
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResultBykeywordCitys(List<CityInfo> cityInfos) {
		show(cityInfos);
	}

	@Override
	public void onResultAllCitys(List<CityInfo> cityInfos) {
		show(cityInfos);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores a tap on a row that the current list no longer has.
		if (position >= mCitys.size()) {
			return;
		}
		CityInfo city = mCitys.get(position);
		Point point = city.getPoint();
		// A city without a point gets city code 0, and its null point is passed on.
		int cityCode = point == null ? 0 : mNaviManager.getCityCodeByPoint(point);
		mPage.closeInputMethod(getContext(), mEditText);
		mPage.onBackFromCitySelectView(city.getName(), cityCode, point);
	}

	/** True: the page goes back to its main view. */
	public boolean onBack() {
		mPage.closeInputMethod(getContext(), mEditText);
		return true;
	}

	public void viewWillDisappear(int flag) {
		mPage.closeInputMethod(getContext(), mEditText);
	}

	public void viewDidDisappear(int flag) {
		mEditText.clearFocus();
	}
}
