/*
 * Runs a nearby search for a keyword that arrives as outCallNearBySearch, and shows the results
 * three at a time. search builds a SearchParamBean around the car, picks a search control by
 * network state and keyword, and starts it. The reply comes back through onSearchResponseSuccess,
 * which drops it unless it belongs to the current mParam. The reply is turned into a PoiObj list
 * with index, star icon and distance set. showPage fills the slots and puts markers on the map for
 * the visible page only. The detail popup is the NearGasView singleton, anchored to a slot.
 * stopSearch cancels the search and clears mParam, so late replies are ignored.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.view.navi.bean.GasObj;
import com.ellaza.meldeza.launcher.view.navi.bean.Gases;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.Prices;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchControl;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchListener;
import com.ellaza.meldeza.launcher.view.navi.search.OffLineNearbyKeywordSearch;
import com.ellaza.meldeza.launcher.view.navi.search.OnLineGasSearch;
import com.ellaza.meldeza.launcher.view.navi.search.OnLineParkSearch;
import com.ellaza.meldeza.launcher.view.navi.search.OnLineSearchFactory;
import com.ellaza.meldeza.launcher.view.navi.search.SearchParamBean;
import com.ellaza.meldeza.launcher.view.navi.utils.NetInfoUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Nearby search on the map page, started from outside (voice, the around page) with a keyword:
 * gas stations and parking lots from their online services, anything else from the online
 * search or the offline data. Results show on the map and in a strip of three slots; a slot opens
 * the detail popup (NearGasView), from which the user routes there.
 */
public class NearBySearchView extends BaseView implements ISearchListener, View.OnClickListener {
	/**
	 * Radius passed to setRang for every nearby search.
	 */
	private static final int RANGE = 5000;
	/**
	 * Results asked for in one request; only page 1 is requested, and the slot pages move through
	 * that single reply.
	 */
	private static final int PAGE_SIZE = 15;
	/**
	 * Slots per strip page; the star icon index also cycles by this count.
	 */
	private static final int SLOTS = 3;

	private TextView mTitleView;
	private LinearLayout mSlotLayout;
	private TextView[] mSlots;
	private Button mPreButton, mNextButton, mCloseButton;
	private List<PoiObj> mPois = new ArrayList<PoiObj>();
	/**
	 * Zero-based page of the slot strip.
	 */
	private int mPage;
	private String mKeyword;
	/**
	 * Identifies the request in flight; replies are matched to it by reference.
	 */
	private SearchParamBean mParam;
	/**
	 * Kept so that stopSearch can cancel the running search.
	 */
	private ISearchControl<?> mControl;

	public NearBySearchView(Context context) {
		super(context);
	}

	public NearBySearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(0xcc202020);
		mTitleView = BoardUi.text(context, this, 16);
		mSlotLayout = BoardUi.row(context, this);
		mSlots = new TextView[SLOTS];
		for (int i = 0; i < SLOTS; i++) {
			TextView slot = new TextView(context);
			slot.setGravity(Gravity.CENTER);
			slot.setTextColor(0xffffffff);
			slot.setPadding(8, 12, 8, 12);
			slot.setOnClickListener(this);
			mSlotLayout.addView(slot, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mSlots[i] = slot;
		}
		LinearLayout row = BoardUi.row(context, this);
		mPreButton = BoardUi.button(context, row, "上一页", this);
		mNextButton = BoardUi.button(context, row, "下一页", this);
		mCloseButton = BoardUi.button(context, row, "关闭", this);
		setVisibility(View.GONE);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		if (status != MapStatus.outCallNearBySearch) {
			return;
		}
		if (data instanceof String) {
			search((String) data);
		} else {
			stopSearch();
		}
	}

	private void search(String keyword) {
		// A popup from the previous search is closed before the new one starts.
		dismissPopwindow();
		mKeyword = keyword;
		mPois.clear();
		mPage = 0;
		// car.x is read directly, so a car point must be known when a search starts.
		Point car = mNaviManager.getCarPoint();
		mParam = new SearchParamBean();
		mParam.setContext(getContext());
		mParam.setKeyWord(keyword);
		mParam.setLongitude(car.x);
		mParam.setLatitude(car.y);
		mParam.setRang(RANGE);
		mParam.setNearby(true);
		mParam.setPageNum(1);
		mParam.setPageSize(PAGE_SIZE);
		mParam.setiSearchListener(this);
		boolean online = NetInfoUtil.getInstance().isNetLinked();
		mParam.setOnline(online);
		// Gas is tested before parking, so an online keyword holding both goes to the gas search;
		// offline, every keyword uses the offline keyword search.
		if (online && keyword.contains("加油")) {
			mControl = new OnLineGasSearch();
		} else if (online && keyword.contains("停车")) {
			mControl = new OnLineParkSearch();
		} else if (online) {
			mControl = new OnLineSearchFactory().creatKeywordSearch();
		} else {
			mControl = new OffLineNearbyKeywordSearch();
		}
		mTitleView.setText("正在搜索附近的" + keyword + "...");
		for (TextView slot : mSlots) {
			slot.setText("");
		}
		setVisibility(View.VISIBLE);
		// With no route the left board shows a single place (or a list), which the nearby list replaces.
		if (!mNaviManager.isRouteExist()) {
			mNaviManager.getmapPage().getLeftDisplayBoardView().setVisibility(View.GONE);
		}
		// The progress stays up until a matching reply arrives or stopSearch runs.
		mNaviManager.getmapPage().showMapProgress("正在搜索附近的" + keyword + "...");
		mControl.doSearch(mParam);
	}

	@Override
	public void onSearchResponseSuccess(Object obj, SearchParamBean param, int code) {
		// A reply for a replaced or stopped request (mParam changed or null) is dropped.
		if (param != mParam) {
			return;
		}
		mNaviManager.getmapPage().hideMapProgress();
		mPois.clear();
		// Three reply shapes are handled: gas station content, a SearchResult, or a plain list of
		// PoiObj.
		if (obj instanceof GasObj) {
			addGases((GasObj) obj);
		} else if (obj instanceof SearchResult) {
			if (((SearchResult) obj).getPois() != null) {
				mPois.addAll(((SearchResult) obj).getPois());
			}
		} else if (obj instanceof List) {
			for (Object o : (List<?>) obj) {
				mPois.add((PoiObj) o);
			}
		}
		// The charging flag is taken from the keyword and set on every result.
		boolean charging = mKeyword != null && mKeyword.contains("充电");
		Point car = mNaviManager.getCarPoint();
		for (int i = 0; i < mPois.size(); i++) {
			PoiObj poi = mPois.get(i);
			poi.setIndex(i);
			// The star icon cycles 0, 1, 2, matching the slot position; index 4 gets 1, the middle
			// slot of the second page.
			poi.setStarIcon(i % SLOTS);
			poi.setType(0);
			poi.isCharging = charging;
			// The distance is set only when both the car and the place have a point.
			if (poi.getShowPoint() != null && car != null) {
				poi.setDistance(mNaviManager.getDistance(car, poi.getShowPoint()));
			}
		}
		// showPage still runs with an empty list, hiding all slots and disabling both page
		// buttons.
		if (mPois.isEmpty()) {
			mTitleView.setText("附近没有找到" + mKeyword);
			mNaviManager.getmapPage().showMapPageToast("附近没有找到" + mKeyword);
		}
		showPage(0);
	}

	/**
	 * Coordinate strings are scaled by 100000 and truncated, so "116.39" becomes 11639000; a null
	 * or unparseable string gives null.
	 */
	private static Point toPoint(String lon, String lat) {
		try {
			return new Point((int) (Double.parseDouble(lon) * 100000), (int) (Double.parseDouble(lat) * 100000));
		} catch (Exception e) {
			return null;
		}
	}

	private void addGases(GasObj gasObj) {
		if (gasObj.getContent() == null) {
			return;
		}
		for (Gases gas : gasObj.getContent()) {
			PoiObj poi = new PoiObj();
			poi.setName(gas.getName());
			poi.setAddress(gas.getAddress());
			poi.setPhone(gas.getTel());
			poi.setSource(gas.getSource());
			Point show = toPoint(gas.getDisplayLon(), gas.getDisplayLat());
			Point navi = toPoint(gas.getLon(), gas.getLat());
			// Display coordinates are preferred, with the navigation coordinates as the fallback;
			// both can be null.
			poi.setShowPoint(show != null ? show : navi);
			if (navi != null) {
				// The navigation location keeps the service's own strings, joined as "lon,lat".
				poi.setNaviLocation(gas.getLon() + "," + gas.getLat());
			}
			if (gas.getPrices() != null) {
				for (Prices prices : gas.getPrices()) {
					String type = prices.getOiltype() == null ? "" : prices.getOiltype();
					// Oil types are matched by substring, with "92" tested before "95"; other
					// types are skipped, and a later matching entry overwrites an earlier one.
					if (type.contains("92")) {
						poi.setOil92Price(prices.getPrice());
						poi.setCp92Price(prices.getCpPrice());
					} else if (type.contains("95")) {
						poi.setOil95Price(prices.getPrice());
						poi.setCp95Price(prices.getCpPrice());
					}
				}
			}
			mPois.add(poi);
		}
	}

	private int getPageCount() {
		// Ceiling division: 7 results give (7 + 2) / 3 = 3 pages, and 0 results give 0.
		return (mPois.size() + SLOTS - 1) / SLOTS;
	}

	private void showPage(int page) {
		// Clamps into the page range: asking for page 5 with 3 pages gives 2, and with 0 pages the
		// result is still 0.
		mPage = Math.max(0, Math.min(page, Math.max(getPageCount() - 1, 0)));
		List<PoiObj> shown = new ArrayList<PoiObj>();
		for (int i = 0; i < SLOTS; i++) {
			int index = mPage * SLOTS + i;
			if (index < mPois.size()) {
				PoiObj poi = mPois.get(index);
				shown.add(poi);
				// Numbering counts across pages, so index 4 shows as "5.".
				mSlots[i].setText((index + 1) + ". " + poi.getName() + "\n" + Utils.formatDis(poi.getDis()));
				mSlots[i].setVisibility(View.VISIBLE);
			} else {
				mSlots[i].setText("");
				// INVISIBLE keeps the slot's width, so the filled slots keep their positions.
				mSlots[i].setVisibility(View.INVISIBLE);
			}
		}
		if (!mPois.isEmpty()) {
			mTitleView.setText("附近的" + mKeyword + "（" + mPois.size() + "）");
		}
		mPreButton.setEnabled(mPage > 0);
		// With 0 pages, 0 < -1 is false, so next is disabled.
		mNextButton.setEnabled(mPage < getPageCount() - 1);
		mNaviManager.addPointOverLays(shown);
	}

	public int getDataCount() {
		return mPois.size();
	}

	/** Shows the page holding the index-th result and opens its popup. */
	public void selectDataByIndex(int index) {
		if (index < 0 || index >= mPois.size()) {
			return;
		}
		// The page is the index divided by the slot count; index 4 opens page 1.
		showPage(index / SLOTS);
		openPopup(index);
	}

	/** Routes to the index-th result. */
	public void naviDataByIndex(int index) {
		if (index < 0 || index >= mPois.size()) {
			return;
		}
		// Routes through the popup singleton without opening the popup.
		NearGasView.getNearGasView(getContext()).toNavi(mPois.get(index));
	}

	private void openPopup(int index) {
		PoiObj poi = mPois.get(index);
		// The map is unlocked before it is centred on the place.
		mNaviManager.setLockMap(false);
		if (mNaviManager.getMapController() != null && poi.getShowPoint() != null) {
			mNaviManager.getMapController().setMapCenter(poi.getShowPoint());
		}
		// The index is on the current page here, so index % SLOTS is the slot that shows it.
		NearGasView.getNearGasView(getContext()).updateView(mSlots[index % SLOTS], poi, this);
	}

	public void dismissPopwindow() {
		NearGasView popup = NearGasView.getNearGasView(getContext());
		if (popup.isOpen()) {
			popup.dismiss();
		}
	}

	/** Ends the nearby search: drops pending replies, the markers and the panel. */
	public void stopSearch() {
		if (mControl != null) {
			mControl.cancleSearch();
		}
		// Clearing mParam makes any reply that still arrives fail the identity check.
		mParam = null;
		mPois.clear();
		dismissPopwindow();
		mNaviManager.getPointsOverLay().clean();
		mNaviManager.getmapPage().hideMapProgress();
		setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == mPreButton) {
			dismissPopwindow();
			showPage(mPage - 1);
		} else if (v == mNextButton) {
			dismissPopwindow();
			showPage(mPage + 1);
		} else if (v == mCloseButton) {
			stopSearch();
		} else {
			for (int i = 0; i < SLOTS; i++) {
				// A tap counts only on a slot that holds a result on the current page.
				if (v == mSlots[i] && mPage * SLOTS + i < mPois.size()) {
					openPopup(mPage * SLOTS + i);
				}
			}
		}
	}
}
