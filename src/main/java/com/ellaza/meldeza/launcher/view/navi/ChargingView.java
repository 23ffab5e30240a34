/*
 * Finds charging stations near the car when a chargingSearch status arrives. search builds a
 * SearchParamBean around the car point and hands it to an online or offline keyword search, whose
 * callback fills mPois and redraws the list through showList. Each row routes to its station when
 * tapped, and the stations are also drawn as map overlays. The back key clears those overlays and
 * sends cancleSet.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchControl;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchListener;
import com.ellaza.meldeza.launcher.view.navi.search.OffLineNearbyKeywordSearch;
import com.ellaza.meldeza.launcher.view.navi.search.OnLineSearchFactory;
import com.ellaza.meldeza.launcher.view.navi.search.SearchParamBean;
import com.ellaza.meldeza.launcher.view.navi.utils.NetInfoUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Left board for low battery: charging stations around the car (online search when there is a
 * network, the offline data otherwise); tapping one routes there.
 */
public class ChargingView extends BaseView implements ISearchListener {
	private static final String KEYWORD = "充电站";
	/**
	 * Search radius and page size passed to the search; only the first page, of up to 10 results,
	 * is requested.
	 */
	private static final int RANGE = 10000;
	private static final int PAGE_SIZE = 10;

	/** True when back from the next screen should return to this list. */
	public boolean isBackThis;
	private TextView mTitleView;
	private LinearLayout mListLayout;
	private List<PoiObj> mPois = new ArrayList<PoiObj>();
	/**
	 * Parameter object of the latest search; the callback compares against it by identity to tell
	 * current results from earlier ones.
	 */
	private SearchParamBean mParam;

	public ChargingView(Context context) {
		super(context);
	}

	public ChargingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mTitleView = BoardUi.text(context, this, 18);
		mListLayout = new LinearLayout(context);
		mListLayout.setOrientation(VERTICAL);
		addView(mListLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		if (status == MapStatus.chargingSearch) {
			search();
		}
	}

	private void search() {
		isBackThis = true;
		mPois.clear();
		mListLayout.removeAllViews();
		mTitleView.setText("正在搜索附近充电站...");
		Point car = mNaviManager.getCarPoint();
		mParam = new SearchParamBean();
		mParam.setContext(getContext());
		mParam.setKeyWord(KEYWORD);
		// The car point's x is used as longitude and y as latitude.
		mParam.setLongitude(car.x);
		mParam.setLatitude(car.y);
		mParam.setRang(RANGE);
		mParam.setNearby(true);
		mParam.setPageNum(1);
		mParam.setPageSize(PAGE_SIZE);
		mParam.setiSearchListener(this);
		ISearchControl<?> control;
		// The online flag is set only on the online branch; the offline search gets the same
		// object without it.
		if (NetInfoUtil.getInstance().isNetLinked()) {
			mParam.setOnline(true);
			control = new OnLineSearchFactory().creatKeywordSearch();
		} else {
			control = new OffLineNearbyKeywordSearch();
		}
		control.doSearch(mParam);
	}

	@Override
	public void onSearchResponseSuccess(Object obj, SearchParamBean param, int code) {
		// A response for an older SearchParamBean is dropped, so a slow earlier search cannot
		// overwrite the list of a newer one.
		if (param != mParam) {
			return;
		}
		// Results come either wrapped in a SearchResult or as a bare list. Any other object, or a
		// null pois list, leaves the list empty and shows the nothing-found title.
		List<PoiObj> pois = null;
		if (obj instanceof SearchResult) {
			pois = ((SearchResult) obj).getPois();
		} else if (obj instanceof List) {
			pois = new ArrayList<PoiObj>();
			for (Object o : (List<?>) obj) {
				pois.add((PoiObj) o);
			}
		}
		mPois.clear();
		if (pois != null) {
			mPois.addAll(pois);
		}
		showList();
	}

	private void showList() {
		mListLayout.removeAllViews();
		if (mPois.isEmpty()) {
			mTitleView.setText("附近没有找到充电站");
			return;
		}
		mTitleView.setText("附近充电站");
		for (final PoiObj poi : mPois) {
			// Each shown POI is marked as a charging station before its row is built and before
			// the whole list is handed to addPointOverLays.
			poi.isCharging = true;
			TextView tv = new TextView(getContext());
			tv.setTextColor(0xffffffff);
			tv.setTextSize(16);
			tv.setPadding(0, 8, 0, 8);
			tv.setText(poi.getName() + "  " + Utils.formatDis(poi.getDis()));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isBackThis = true;
					mNaviManager.starRoutPlan(poi.getPoiFavorite());
				}
			});
			mListLayout.addView(tv);
		}
		mNaviManager.addPointOverLays(mPois);
	}

	/** Shows the last list again. */
	public void reSet() {
		isBackThis = true;
		showList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// Back clears isBackThis, empties the point overlay and broadcasts cancleSet; other keys
		// return false so the caller handles them.
		isBackThis = false;
		mNaviManager.getPointsOverLay().clean();
		mNaviManager.notifyObservers(MapStatus.cancleSet, null);
		return true;
	}
}
