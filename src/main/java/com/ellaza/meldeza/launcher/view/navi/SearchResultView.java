/*
 * Shows POI search results as numbered pages of a list, with an optional correction-word header
 * above the first page. showResult passes the SearchResult to showCorrectWordView, which shows the
 * header and records in mThreNum how many of page 1's rows it takes. The page count is then worked
 * out, splitePage cuts mPoolList into childMap by page number, and refreshListView loads the
 * current page into the adapter. The page buttons move mCurrentPageNum through childMap, while
 * item and navigation clicks hand the chosen POI to MainActivity and NaviManager. initView and
 * setPage must run first, since nearly every method uses the views or mPage, and onBack resets the
 * state through clear.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.poiquery.CitySuggestionItem;
import com.ellaza.poiquery.RegionPoiItem;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.view.SearchPage;
import com.ellaza.meldeza.launcher.view.navi.adapter.SearchResultAdapter;
import com.ellaza.meldeza.launcher.view.navi.bean.City;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.view.navi.controler.MapStatus;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果
 * 
 */
public class SearchResultView extends BaseView implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private View mView;
	private View mBottomLine;
	private ScaleImageView mIvUpPage;
	private ScaleImageView mIvNextPage;
	private ListView mResultLv;//搜索结果
	private ScaleTextView mTvPage;
	private SearchPage mPage;
	/** 当前页码1开始 */
	private int mCurrentPageNum = 1;
	/** 当前页码总数 */
	private int mTotalPage;
	/** 每页显示数据的总条数 */
	private int mChilidPageNum = 4;
	/** 当前页码的数据 */
	private List<PoiObj> mPoiObjs = null;
	/** 搜索到的总数据 */
	private List<PoiObj> mPoolList = null;
	/**
	 * Page lists keyed by page number starting at 1; mPoiObjs holds the very list stored here for
	 * the current page, so a change made through either is seen by both.
	 */
	private Map<Integer, List<PoiObj>> childMap = new LinkedHashMap<>();
	/** 是否展示校正词View */
	private boolean isShowCorrectView = false;
	/**
	 * Created by the first refreshListView that has data and dropped by clear, so the next result
	 * builds and attaches a fresh adapter.
	 */
	private SearchResultAdapter mSearchResultAdapter;
	private CorrectWordView mCorrectWordView;
	/** View 个数 */
	private int mThreNum = 0;

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchResultView(Context context) {
		super(context);
	}

	@Override
	public void updata(MapStatus obj, Object mapStatus) {
	}

	/**
	 * Every other method uses the views found here, so this must run before showResult, the page
	 * buttons or clear; the correction view is given this object so it can call back into it.
	 */
	@Override
	public void initView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.navi_search_result_layout, null);
		mCorrectWordView = (CorrectWordView) mView.findViewById(R.id.ll_correctword);
		mCorrectWordView.setPage(this);
		mBottomLine = mView.findViewById(R.id.bottom_line);
		mResultLv = (ListView) mView.findViewById(R.id.listview_search_result);
		mTvPage = (ScaleTextView) mView.findViewById(R.id.tv_search_result_page);
		mIvNextPage = (ScaleImageView) mView.findViewById(R.id.iv_next_page);
		mIvUpPage = (ScaleImageView) mView.findViewById(R.id.iv_up_page);
		setListener();
		addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private void setListener() {
		mIvNextPage.setOnClickListener(this);
		mIvUpPage.setOnClickListener(this);
		mResultLv.setOnItemClickListener(this);
	}

	public void init() {

	}

	/**
	 * showResult, refreshListView and onItemClick all call mPage.getSetType(), so the page must be
	 * set before any result is shown.
	 */
	public void setPage(SearchPage page) {
		mPage = page;
	}

	public SearchPage getPage() {
		return mPage;
	}

	private List<PoiObj> getChildMap(int key) {
		return childMap.get(key);
	}

	private void putChildMap(int key, List<PoiObj> objs) {
		childMap.put(key, objs);
	}

	/**
	 * 拆分页数
	 */
	private void splitePage() {
		// Rebuilds childMap from mPoolList and does nothing while no result list is held. Page 1
		// takes mChilidPageNum - mThreNum POIs and later pages take mChilidPageNum each, e.g. 9
		// POIs with mThreNum 2 give pages of 2, 4 and 3. The first POI of a page creates its list,
		// and once a page is full the counter moves on before the next POI is stored.
		if (mPoolList != null) {
			if (childMap != null) {
				childMap.clear();
			}
			int page = 1;// 页码
			int mTotalCount = mPoolList.size();
			for (int i = 0; i < mTotalCount; i++) {
				if (getChildMap(page) == null) {
					List<PoiObj> chidList = new ArrayList<PoiObj>();
					chidList.add(mPoolList.get(i));
					putChildMap(page, chidList);
				} else if (page == 1 && mThreNum > 0) {
					if (getChildMap(page).size() < mChilidPageNum - mThreNum) {
						getChildMap(page).add(mPoolList.get(i));
					} else if (getChildMap(page).size() == mChilidPageNum - mThreNum) {
							page++;
							List<PoiObj> chidList = new ArrayList<PoiObj>();
							chidList.add(mPoolList.get(i));
							putChildMap(page, chidList);
					}
				} else {
					if (getChildMap(page).size() < mChilidPageNum) {
						getChildMap(page).add(mPoolList.get(i));
					} else if (getChildMap(page).size() == mChilidPageNum) {
						page++;
						List<PoiObj> chidList = new ArrayList<PoiObj>();
						chidList.add(mPoolList.get(i));
						putChildMap(page, chidList);
					}
				}

			}
		}
	}

	private void nextPage() {
		// Moving forward always hides the correction header, which belongs only on page 1.
		if (mCurrentPageNum + 1 <= mTotalPage) {
			// 只要有下一页就不显示校正词View
			if (mCorrectWordView.getVisibility() == View.VISIBLE) {
				mCorrectWordView.setVisibility(View.GONE);
			}
			mCurrentPageNum++;
			mPoiObjs = getChildMap(mCurrentPageNum);
			refreshListView();
		}
	}

	private void upPage() {
		// Only steps back from pages above 1; the header returns on page 1 only if the current
		// result produced one, matching the room splitePage left for it there.
		if (mCurrentPageNum - 1 != 0) {
			mCurrentPageNum--;
			if (isShowCorrectView && mCurrentPageNum == 1) {
				mCorrectWordView.setVisibility(View.VISIBLE);
			}
			mPoiObjs = getChildMap(mCurrentPageNum);
			refreshListView();
		}
	}

	/**
	 * 设置上一页，下一页的button状态
	 */
	private void setNextUpEnable() {
		// 仅有一页
		if (mTotalPage == 1) {
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(false);
		} else if (mCurrentPageNum == 1) {// 只有下一页
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(true);
		} else if (mCurrentPageNum == mTotalPage) {
			mIvNextPage.setEnabled(false);
			mIvUpPage.setEnabled(true);
		} else {
			mIvUpPage.setEnabled(true);
			mIvNextPage.setEnabled(true);
		}
	}
	/**
	 * Nothing here sets it true; onBack reads it to decide whether to return to the previous page
	 * and then resets it to false.
	 */
	public boolean isBackMap;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(position,false);
	}
	
	/**
	 * Recomputed from result.dataType on every showResult.
	 */
	public boolean isChargingPileResult = false;
	/**
	 * With isOutSearch true the position indexes the whole mPoolList; otherwise it indexes the
	 * adapter showing the current page. Either way the POI is mapped back to its index in the full
	 * list, so the FilterObj carries every result plus the chosen one's absolute position.
	 */
	public void onItemClick(int positon,boolean isOutSearch){
		if (mPoolList == null || mSearchResultAdapter == null) {
			return;
		}
		PoiObj obj = null ;
		if (isOutSearch) {
			obj = mPoolList.get(positon);
		}else {
			Object obi = mSearchResultAdapter.getItem(positon);
			if (obi instanceof PoiObj) {
				obj = (PoiObj) obi;
			}
		}
		if (obj == null) {
			return;
		}
		// The first element that equals obj gives the index.
		int listPos = 0;
		for (int i=0; i<mPoolList.size(); i++) {
			PoiObj poiobj = mPoolList.get(i);
			if (poiobj.equals(obj)) {
				listPos = i;
				break;
			}
		}
		
		FilterObj filterObj = new FilterObj();
		filterObj.setAction(mPage.getSetType());
		filterObj.setTag(mPoolList);
		filterObj.setPosition(listPos);
		((MainActivity) mContext).showPage(100, 20001, null);
		NaviManager.getNaviManager().notifyObservers(MapStatus.checkPoiList, filterObj);
	}
	

	/**
	 * 刷新数据
	 */
	private void refreshListView() {
		// A missing or empty page returns early, leaving the label, buttons and bottom line as
		// they were.
		if (mPoiObjs == null || mPoiObjs.size() <= 0) {
			return;
		}
		// Label reads current over total, e.g. "2/3".
		mTvPage.setText(new StringBuffer().append(mCurrentPageNum).append("/").append(mTotalPage).toString());
		if (mSearchResultAdapter == null) {
			mSearchResultAdapter = new SearchResultAdapter(mContext, mPoiObjs,mPage.getSetType());
			mSearchResultAdapter.setPage(this);
			mResultLv.setAdapter(mSearchResultAdapter);
		}else {
			mSearchResultAdapter.refresh(mPoiObjs,mPage.getSetType());
		}
		setNextUpEnable();
		// The bottom line shows only under the last page.
		if (mCurrentPageNum == mTotalPage) {
			mBottomLine.setVisibility(View.VISIBLE);
		}else{
			mBottomLine.setVisibility(View.GONE);
		}
		
	}

	public void select(int itemType, int index) {
		mPage.select(itemType, index);
	}

	/**
	 * 拆分搜索返回结果并判断校正词展示模块
	 * 
	 * @return 搜索到的POI列表
	 */
	private List<PoiObj> showCorrectWordView(SearchResult result) {
		// Copies the four optional parts of the result, treating null as empty, then picks which
		// header parts to show. mThreNum ends as the header's row count: one for correction words
		// and one more for a city distribution or, failing that, a city suggestion; without
		// corrections a distribution or suggestion alone gives 1. The POI list returned is a new
		// list separate from the result's.
		List<String> correctList = new ArrayList<String>();
		List<City> cityDistriList = new ArrayList<City>();
		List<City> citySuggestionList = new ArrayList<City>();
		List<PoiObj> poiItemList = new ArrayList<PoiObj>();
		int curDistrictFlag = 0;
		RegionPoiItem curDistrict = null;
		int formerDistrictFlag = 0;
		CitySuggestionItem formerDistrict = null;
		if (result.getCorrections() != null) {
			correctList.addAll(result.getCorrections());
		}
		if (result.getCityDistributions() != null) {
			cityDistriList.addAll(result.getCityDistributions());
		}
		if (result.getCitySuggestions() != null) {
			citySuggestionList.addAll(result.getCitySuggestions());
		}
		if (result.getPois() != null) {
			poiItemList.addAll(result.getPois());
		}
		// Reset for each result so a header from the previous search no longer shrinks page 1.
		mThreNum = 0;
		if (correctList.size() > 0 || cityDistriList.size() > 0 || citySuggestionList.size() > 0 || (curDistrictFlag != 0 && formerDistrictFlag != 0)) {
			isShowCorrectView = true;
			mCorrectWordView.setVisibility(View.VISIBLE);
			mCorrectWordView.init();
			if (correctList.size() > 0) {
				mThreNum = 1;
				mCorrectWordView.showCorrectWord(correctList);
				if (cityDistriList.size() > 0) {
					mThreNum = 2;
					mCorrectWordView.showCityDistritView(cityDistriList);
				} else if (citySuggestionList.size() > 0) {
					mThreNum = 2;
					mCorrectWordView.showCitySuggest(citySuggestionList);
				} else if (curDistrictFlag != 0 && formerDistrictFlag != 0) {
					mThreNum = 2;
					mCorrectWordView.showCityJump(curDistrict, formerDistrict);
				}
			} else if (cityDistriList.size() > 0) {
				mThreNum = 1;
				mCorrectWordView.showCityDistritView(cityDistriList);
			} else if (citySuggestionList.size() > 0) {
				mThreNum = 1;
				mCorrectWordView.showCitySuggest(citySuggestionList);
			} else if (curDistrictFlag != 0 && formerDistrictFlag != 0) {
				mThreNum = 1;
				mCorrectWordView.showCityJump(curDistrict, formerDistrict);
			}
			mCorrectWordView.setHight(mThreNum);
		} else {
			// With no header, page 1 gets the full mChilidPageNum rows and upPage will not bring
			// the header back.
			isShowCorrectView = false;
			mCorrectWordView.setVisibility(View.GONE);
		}
		return poiItemList;
	}

	public void showResult(Object obj) {
		// An argument that is not a SearchResult fails here with ClassCastException; null returns
		// without changing anything.
		SearchResult result = (SearchResult) obj;
		if (result == null) {
			return;
		}
		isChargingPileResult = (result.dataType == 33);
		List<PoiObj> poiItemList = showCorrectWordView(result);
		// An empty result empties mPoolList, childMap and the list, shows "1/1" and disables both
		// buttons, then returns.
		if (poiItemList == null || poiItemList.size() == 0) {
			mTotalPage = 1;
			mCurrentPageNum = 1;
			mPoolList = null;
			childMap.clear();
			mPoiObjs = null;
			if (mSearchResultAdapter != null) {
				mSearchResultAdapter.refresh(new ArrayList<PoiObj>(), mPage.getSetType());
			}
			// 设置上一页，下一页的按钮状态
			setNextUpEnable();
			mTvPage.setText("1/1");
			return;
		}
		int totalCount = poiItemList.size();
		// Header rows count toward paging and the division rounds up: 9 POIs with mThreNum 2 give
		// 11 items, 11 % 4 = 3, so mTotalPage = 2 + 1 = 3.
		int itemTotalCount = totalCount + mThreNum;
		if (itemTotalCount % mChilidPageNum == 0) {
			mTotalPage = itemTotalCount / mChilidPageNum;
		} else
			mTotalPage = itemTotalCount / mChilidPageNum + 1;

		// A fresh list keeps the paged data apart from poiItemList.
		mPoolList = new ArrayList<PoiObj>();
		mPoolList.clear();
		mPoolList.addAll(poiItemList);
		splitePage();
		// A new result always opens on page 1.
		mCurrentPageNum = 1;
		mPoiObjs = getChildMap(mCurrentPageNum);
		refreshListView();
	}

	@Override
	public void onClick(View v) {
		// Routes the two page buttons by view id; any other id does nothing.
		switch (v.getId()) {
		case R.id.iv_up_page:
			upPage();
			break;
		case R.id.iv_next_page:
			nextPage();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回搜索结果数
	 * @return 搜索结果数
	 */
	public int getResultNum() {
		// Zero both before any result and after clear, which empties the list in place instead of
		// nulling it.
		return mPoolList == null ? 0 : mPoolList.size();
	}

	/**
	 * 导航
	 */
	public void btnNavClick(int position){
		// Position indexes the whole mPoolList; out-of-range positions and null entries are
		// ignored.
		int size = mPoolList == null ? 0 : mPoolList.size();
		if (size == 0 || position < 0 || position >= size) {
			return;
		}
		PoiObj obj = mPoolList.get(position);
		if (obj == null) {
			return;
		}
		
		// Fallback origin used when the car point is missing or has a non-positive coordinate, so
		// the distance check always has two points.
		int lng = 11639750;
		int lat = 3990850;
		Point myPoint = mNaviManager.getCarPoint();
		if (myPoint==null || myPoint.y<=0 || myPoint.x<=0) {
			myPoint = new Point(lng, lat);
		}
		// A destination closer than 50 by getDistance only shows a toast; otherwise the page is
		// switched and route planning starts with the POI's getPoiFavorite().
		if (mNaviManager.getDistance(obj.getShowPoint(), myPoint) < 50) {
			mPage.showToast(mContext.getString(R.string.start_end_distance_too_short));
		}else {
			((MainActivity) mContext).showPage(100, 20001, null);
			mNaviManager.starRoutPlan(obj.getPoiFavorite());
		}
	}
	
	/**
	 * Treats position as an index into the whole result list by passing isOutSearch true;
	 * onItemClick still returns early when no result or adapter exists.
	 */
	public void itemNavClick(int position){
		int size = mPoolList == null ? 0 : mPoolList.size();
		if (position < size) {
			onItemClick(position,true);
		}
	}
	
	public void setCityName(String cityName){
		mPage.setCityName(cityName);
	}
	public void setKeyWord(String mCurrentKeyWord){
		mPage.setKeyWord(mCurrentKeyWord);
	}
	
	/**
	 * Always clears the results first; returns false after going back to the previous page when
	 * isBackMap was set, and true otherwise, leaving isBackMap false either way.
	 */
	public boolean onBack(){
		boolean bool = false;
		clear();
		if(isBackMap){
			isBackMap = false;
			mNaviManager.getmapPage().getLeftDisplayBoardView().resetChargingView();
			mNaviManager.getActivityInterface().showPrevious();
		}else {
			bool = true;
		}
		return bool;
	}
	
	private void clear(){
		// Clearing mPoiObjs also empties the current page's list inside childMap, since both refer
		// to the same list.
		mCurrentPageNum = 1;
		isShowCorrectView = false;
		mThreNum = 0;
		if (mPoiObjs!=null) {
			mPoiObjs.clear();
		}
		if (mPoolList!=null) {
			mPoolList.clear();
		}
		if (childMap!=null) {
			childMap.clear();
		}
		mCorrectWordView.init();
		// The adapter is notified and then dropped, so the next refreshListView creates and
		// attaches a new one.
		if (mSearchResultAdapter!=null) {
			mSearchResultAdapter.notifyDataSetChanged();
			mSearchResultAdapter = null;
		}
	}
}
