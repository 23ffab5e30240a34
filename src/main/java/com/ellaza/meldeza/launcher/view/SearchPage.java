/*
 * Drives the navigation search screen. It switches among five child views inside one page (search
 * entry, nearby, results, city picker and favorites), tracks the current city and issues
 * suggestion and keyword searches through online and offline controls created in the constructor.
 * Each request carries an increasing counter and sets a busy flag. Every response arrives in
 * onSearchResponseSuccess, which drops stale responses, falls back once between online and
 * offline, and then shows results or a toast. Location comes from the map center, then the car
 * point, then a default city, and back handling cancels in-flight searches before stepping back
 * through the child views.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.Configs;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.util.Tools;
import com.ellaza.meldeza.launcher.view.navi.CitySelectView;
import com.ellaza.meldeza.launcher.view.navi.FavoriteView;
import com.ellaza.meldeza.launcher.view.navi.NearByView;
import com.ellaza.meldeza.launcher.view.navi.ProgressDailogView;
import com.ellaza.meldeza.launcher.view.navi.SearchResultView;
import com.ellaza.meldeza.launcher.view.navi.SearchView;
import com.ellaza.meldeza.launcher.view.navi.TitleBarView;
import com.ellaza.meldeza.launcher.view.navi.ToastView;
import com.ellaza.meldeza.launcher.view.navi.bean.CityInfo;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.view.navi.controler.Commons;
import com.ellaza.meldeza.launcher.view.navi.controler.NaviManager;
import com.ellaza.meldeza.launcher.view.navi.controler.UserMsg;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchControl;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchFactory;
import com.ellaza.meldeza.launcher.view.navi.search.ISearchListener;
import com.ellaza.meldeza.launcher.view.navi.search.OffLineSearchFactroy;
import com.ellaza.meldeza.launcher.view.navi.search.OnLineSearchFactory;
import com.ellaza.meldeza.launcher.view.navi.search.SearchParamBean;
import com.ellaza.meldeza.launcher.view.navi.utils.CityUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.NetInfoUtil;
import com.ellaza.meldeza.launcher.view.navi.utils.Utils;

import java.util.List;

/**
 * Acts as the ISearchListener for every SearchParamBean it builds, so suggestion and keyword
 * results both return to onSearchResponseSuccess and are told apart by the bean's fromTag.
 */
public class SearchPage extends BasePage implements ISearchListener {
	private ActivityInterface mAif;
	private SearchResultView mSearchResultView;
	private FavoriteView mFavoriteView;
	private NearByView mNearByView;
	private CitySelectView mCitySelectView;
	private SearchView mSearchView;
	private Context mContext;
	private View mView;
	private String mCityName;
	private int mCityCode;
	private String mKeyword;
	/**
	 * Each suggestion or keyword request is stamped with its counter. A response is acted on only
	 * when its stamp equals the current value, so a newer request or a cancel makes older
	 * responses stale.
	 */
	private int mSuggestSearchRom = 0;
	private int mKeyordSearchRom = 0;
	private ISearchControl<?> mSearchSuggestControl;
	private ISearchControl<?> mOffNearyTypeSearchControl;
	private ISearchControl<?> mOnlineKeywordSearchControl;
	private ISearchControl<?> mOffKeywordSearchControl;
	private ISearchControl<?> mOffFourServicesSearchControl;
	/**
	 * True only after the nearby view is shown; the results view leaves it unchanged, so back from
	 * results returns to nearby instead of the search entry.
	 */
	private boolean mFromPage = false;
	/**
	 * Set when a delayed result-item selection fires; backSeach uses it to undo that selection
	 * once when the follow-up search fails, and a successful keyword response clears it.
	 */
	private boolean select = false;
	private boolean mNearBy;
	private int mTypeCode;
	/**
	 * Each busy flag blocks a second request of its kind; the flags are cleared by a response, by
	 * cancleSearch and by the appear and disappear callbacks.
	 */
	private boolean searchByKeySuggestTag = false;// 标记建议搜索是否在搜索状态
	/**
	 * Set for a keyword search when the offline preference chose offline because city data exists;
	 * an offline failure then retries online.
	 */
	private boolean offlineDefault = false;// 默认离线标记
	/**
	 * True for a request started as the online/offline switch; if that request fails, a toast is
	 * shown instead of switching again, so the two modes cannot keep retrying each other.
	 */
	private boolean changeOnOffLine = false;// 标记是否已经切换在，离线搜索
	private boolean searchByKeyWordTag = false;// 标记主搜是否在搜索状态
	/**
	 * Set by setCityName and setKeyWord and cleared when a suggestion search starts;
	 * onBackFromResultView restores the search box only while it is set.
	 */
	private boolean isFromCorrectword;
	private static final int mSuggestSearchFromTag = 1;
	private static final int mKeywordSearchFromTag = 2;
	private TitleBarView mTitleBarView;
	/**
	 * Action and type copied from the FilterObj in setFilterObj; a set type of 8 keeps the search
	 * entry from switching to history.
	 */
	private int mSetType;
	private int mFromType;
	private ProgressDailogView mDialog;
	private ToastView mToastView;
	/**
	 * Handles the delayed selection posted by select() and also runs the delayed map-centering and
	 * back-search runnables, so removing messages for the keyword tag cancels only the pending
	 * selection.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case mKeywordSearchFromTag:
				select = true;
				mOnlineKeywordSearchControl.select(msg.arg1, msg.arg2);
				break;
			}
		}
	};

	/**
	 * initView must bind the child views before initLocation writes the city label, and
	 * initSearchControl must run before any search method is called.
	 */
	public SearchPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		this.mContext = context;
		this.mView = view;
		this.mAif = aif;
		Tools.setViewLanguage(mContext, Configs.isZh);
		initView();
		initSearchControl();
		initLocation();
	}

	public boolean isShowCitySelectView() {
		if (mCitySelectView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Looks up each child view in the page layout and hands it this page so it can call back.
	 */
	private void initView() {
		initTitleBar();
		mSearchView = (SearchView) mView.findViewById(R.id.search_view);
		mSearchView.setPage(this);
		mSearchResultView = (SearchResultView) mView
				.findViewById(R.id.search_result_view);
		mSearchResultView.setPage(this);
		mNearByView = (NearByView) mView.findViewById(R.id.search_nearby_view);
		mNearByView.setPage(this);
		mCitySelectView = (CitySelectView) mView
				.findViewById(R.id.search_cityselect_view);
		mCitySelectView.setPage(this);
		mFavoriteView = (FavoriteView) mView
				.findViewById(R.id.search_favorite_view);
		mFavoriteView.setPage(this, null, false);
		mToastView = (ToastView) mView.findViewById(R.id.myToastView);
		mDialog = (ProgressDailogView) mView
				.findViewById(R.id.mapPage_progress_bar);
	}

	/**
	 * The left button always goes through onBack; the right button adds a favorite only while the
	 * favorites view is visible.
	 */
	public void initTitleBar() {
		mTitleBarView = (TitleBarView) mView.findViewById(R.id.ll_title_bar);
		mTitleBarView
		.setLeftAndRightImageButton(R.drawable.setting_back, -1);
		mTitleBarView.setLeftMiddleRightTitle(mContext.getResources().getString(R.string.navi_search),
				"", "");
		mTitleBarView.setTitleBarClickListener(new TitleBarView.TitleBarClickListener() {
			@Override
			public void rightClick() {
				if (mFavoriteView.getVisibility() == View.VISIBLE) {
					mFavoriteView.addFavoritePoi();
				}
			}

			@Override
			public void leftClick() {
				onBack();
			}
		});
	}

	/**
	 * Used by every showContentView branch; screens other than favorites pass -1 as the right
	 * image.
	 */
	public void setLeftTitle(String title, int right) {
		mTitleBarView.setLeftMiddleRightTitle(title, "", "");
		mTitleBarView.setLeftAndRightImageButton(R.drawable.setting_back, right);
	}

	/**
	 * The progress bar is a view in the page layout, so showing it only toggles visibility; onBack
	 * dismisses a visible bar before anything else.
	 */
	public void showProgressDialog(String title) {
		mDialog.setVisibility(View.VISIBLE);
		mDialog.setDes(title);
	}

	public void hideProgressDialog() {
		mDialog.setVisibility(View.GONE);
	}

	private boolean isShowDialog() {
		if (mDialog.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public ActivityInterface getAif() {
		return mAif;
	}

	public int getSetType() {
		return mSetType;
	}

	public void setSetType(int SetType) {
		this.mSetType = SetType;
	}

	public String getCityName() {
		return mCityName;
	}

	public String getKeyWord() {
		return mKeyword;
	}

	public FavoriteView getFavoriteView() {
		return mFavoriteView;
	}

	public SearchView getSearchView() {
		return mSearchView;
	}

	/**
	 * setCityName ignores a missing name, while setKeyWord stores any value. Whenever a value is
	 * stored, the correction flag is set so that onBackFromResultView puts the value back into the
	 * search box.
	 */
	public void setCityName(String cityName) {
		if (!Utils.isNull(cityName)) {
			this.mCityName = cityName;
			isFromCorrectword = true;
		}
	}

	public void setKeyWord(String keyWord) {
		this.mKeyword = keyWord;
		isFromCorrectword = true;
	}

	/**
	 * Refreshes the history list each time the page is about to appear.
	 */
	@Override
	public void viewWillAppear(int arg0) {
		super.viewWillAppear(arg0);
		mSearchView.getHistorySearchView().refreshHistoryListView();
	}

	/**
	 * 关于定位
	 */
	private void initLocation() {
		// The map center is tried first. A point counts only when both coordinates are positive,
		// so a missing controller or a zero point falls through to setDefaultCity.
		Point myPoint = NaviManager.getNaviManager().getMapController() == null ? null
				: NaviManager.getNaviManager().getMapController().getMapCenter();
		if (myPoint != null && myPoint.y > 0 && myPoint.x > 0) {
			String city = NaviManager.getNaviManager().getRegionByPoint(
					myPoint);
			int citycode = NaviManager.getNaviManager()
					.getCityCodeByPoint(myPoint);
			this.mCityName = city;
			this.mCityCode = citycode;
		}
		setDefaultCity();
		String city = mCityName;
		// Only the label is shortened to five characters, so "ABCDEFG" shows as "ABCDE" while
		// mCityName keeps the full name for searches.
		if (city.length() > 5) {
			city = city.substring(0, 5);
		}
		mSearchView.setCityText(city);
	}

	/**
	 * Falls back in two steps: the car position when the name is missing or the code is below 1,
	 * then the default city resource with code 1. Afterward the code is always at least 1.
	 */
	private void setDefaultCity() {
		if (Utils.isNull(mCityName) || mCityCode < 1) {
			Point carPoint = NaviManager.getNaviManager().getCarPoint();
			if (carPoint != null && carPoint.y > 0 && carPoint.x > 0) {
				String city = NaviManager.getNaviManager().getRegionByPoint(
						carPoint);
				int citycode = NaviManager.getNaviManager().getCityCodeByPoint(
						carPoint);
				this.mCityName = city;
				this.mCityCode = citycode;
			} 
		}
		if (Utils.isNull(mCityName) || mCityCode < 1) {
			this.mCityName = mContext.getString(R.string.navi_city_default_name);
			this.mCityCode = 1;
		}
	}

	/**
	 * Looks up mCityName through CityUtil and recenters the map on the first match with a positive
	 * point. The listener on the shared CityUtil is replaced on each call, and the move is posted
	 * 100 ms later with the map unlocked first.
	 */
	private void initCity() {
		if (!Utils.isNull(mCityName)) {
			CityUtil mCityUtil = CityUtil.getInstance(mContext);
			mCityUtil
					.setSearchCitysListener(new CityUtil.onSearchCitysListener() {
						@Override
						public void onResultBykeywordCitys(
								List<CityInfo> cityInfos) {
							if (cityInfos != null && cityInfos.size() != 0) {
								final Point point = cityInfos.get(0).getPoint();
								if (point != null && point.x > 0
										&& point.y > 0) {
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											NaviManager.getNaviManager()
													.setLockMap(false);
											NaviManager
													.getNaviManager()
													.getMapController()
													.setMapCenter(point);
										}
									}, 100);
								}
							}
						}

						@Override
						public void onResultAllCitys(List<CityInfo> cityInfos) {
						}
					});
			mCityUtil.searchCityByKeyword(mCityName);
		}
	}

	/**
	 * 初始化搜索
	 */
	private void initSearchControl() {
		// Suggestions, item selection, correction and city switching use only the online controls;
		// keyword, nearby-type and four-service searches have offline controls that
		// startSearchByKeyword chooses among.
		ISearchFactory onlineSearchFactory = new OnLineSearchFactory();
		mSearchSuggestControl = onlineSearchFactory.createSuggestSearch();
		mOnlineKeywordSearchControl = onlineSearchFactory.creatKeywordSearch();
		ISearchFactory offlineSearchFactory = new OffLineSearchFactroy();
		mOffKeywordSearchControl = offlineSearchFactory.creatKeywordSearch();
		mOffNearyTypeSearchControl = offlineSearchFactory
				.createNearbyTypeSearch();
		mOffFourServicesSearchControl = offlineSearchFactory
				.createFourServiceSearch();
	}

	/**
	 * 搜索结果跳转
	 * 
	 * @param itemType
	 * @param index
	 */
	public void select(int itemType, int index) {
		// Debounces item selection. Any earlier pending selection is removed and the new one fires
		// after 1500 ms, so two taps within that time run only the last; onBack removes the same
		// message to abandon it.
		showProgressDialog("正在搜索中...");
		mHandler.removeMessages(mKeywordSearchFromTag);
		Message msg = mHandler.obtainMessage();
		msg.arg1 = itemType;
		msg.arg2 = index;
		msg.what = mKeywordSearchFromTag;
		mHandler.sendMessageDelayed(msg, 1500);
	}

	/**
	 * 更新搜索page参数
	 * 
	 * @param keyword
	 * @param typecode
	 * @param nearby
	 */
	public void setSearchParam(String keyword, int typecode, boolean nearby) {
		// Only stores values for the next startSearchByKeyword; a typecode of -400 with nearby
		// true later selects the offline four-service search.
		mKeyword = keyword;
		mTypeCode = typecode;
		mNearBy = nearby;
	}

	/**
	 * 请求输入建议搜索
	 */
	public void startSearchBySuggestWord() {
		// Skipped when there is no keyword or a suggestion request is still pending. The counter
		// is advanced before the request so the response can be matched, and the page city is sent
		// rather than a point.
		if (!Utils.isNull(mKeyword) && !searchByKeySuggestTag) {
			searchByKeySuggestTag = true;
			isFromCorrectword = false;
			mSuggestSearchRom++;
			SearchParamBean bean = new SearchParamBean();
			bean.setKeyWord(mKeyword);
			bean.setCity(mCityName);
			bean.setPageSize(15);
			bean.setFromTag(mSuggestSearchFromTag);
			bean.setSearchRom(mSuggestSearchRom);
			bean.setiSearchListener(this);
			mSearchSuggestControl.doSearch(bean);
		}
	}

	/**
	 * 请求关键字搜索
	 * 
	 * @param online
	 */
	public void startSearchByKeyword(boolean online) {
		// Starts as a first attempt, so the offline-preference setting may override the online
		// argument.
		startSearchByKeyword(online, false);
	}

	/**
	 * 纠错词搜索
	 * @param correctWord
	 */
	public void correctWordSearch(String correctWord) {
		// Forwards to the online keyword control when it exists.
		if (mOnlineKeywordSearchControl != null) {
			mOnlineKeywordSearchControl.correctWordSearch(correctWord);
		}
	}
	
	/**
	 * 切换城市搜索
	 * @param city
	 * @param type
	 */
	public void changCitySearch(String city, String type) {
		if (mOnlineKeywordSearchControl != null) {
			mOnlineKeywordSearchControl.changCitySearch(city, type);
		}
	}

	/**
	 * 请求关键字搜索
	 * 
	 * @param online
	 * @param change
	 *            是否是转换在线离线
	 */
	public void startSearchByKeyword(boolean online, boolean change) {
		// Uses the same keyword and busy-flag guard as suggestions; the soft keyboard is closed
		// first.
		if (!Utils.isNull(mKeyword) && !searchByKeyWordTag) {
			closeInputMethod(mContext, mSearchView.getEditText());
			Point myPoint;
			// Fallback coordinates used when no valid point is found; in that case city stays
			// empty and citycode stays 0.
			int lng = 11639750;
			int lat = 3990850;
			String city = "";
			int citycode = 0;
			// Nearby searches center on the car and others on the map center.
			if (mNearBy) {
				myPoint = NaviManager.getNaviManager().getCarPoint();
			} else {
				myPoint = NaviManager.getNaviManager().getMapController() == null ? null
						: NaviManager.getNaviManager().getMapController().getMapCenter();
			}
			if (myPoint != null && myPoint.y > 0 && myPoint.x > 0) {
				lng = myPoint.x;
				lat = myPoint.y;
				city = NaviManager.getNaviManager().getRegionByPoint(myPoint);
				citycode = NaviManager.getNaviManager().getCityCodeByPoint(
						myPoint);
			}
			offlineDefault = false;
			// Data presence is checked for the point's city code, which is 0 when no valid point
			// was found.
			boolean dataExist = WorldManager.getInstance().dataExist(citycode);
			SearchParamBean bean = new SearchParamBean();
			// The preference applies only to a first attempt: with data the search goes offline
			// and sets offlineDefault, without data it goes online. A switch call (change true)
			// keeps the caller's online value.
			if (UserMsg.getSearchRouteOffline() && !change) {// 设置为离线优先
				Log.e("FFF", "citycode = " + citycode + "  dataExist=" + dataExist);
				online = !dataExist ? true : false;
				offlineDefault = dataExist;
				bean.setPreferOffline(true);
			}
			// Gives up with a toast only when no offline data exists and the network check fails;
			// the busy flag and counter are left untouched.
			if (!dataExist && !Utils.checkNetState(mContext)) {
				// 无网离线地图没下载
				showToast(R.string.navi_net_miss_downoffline);
			} else {
				// From here the request is committed: the busy flag is set, the counter advanced
				// and stamped on the bean.
				searchByKeyWordTag = true;
				changeOnOffLine = change;
				mKeyordSearchRom++;
				bean.setContext(mContext);
				bean.setKeyWord(mKeyword);
				bean.setLatitude(lat);
				bean.setLongitude(lng);
				bean.setPageNum(1);
				bean.setPageSize(15);
				bean.setKeyCode(mTypeCode);
				bean.setFromTag(mKeywordSearchFromTag);
				bean.setSearchRom(mKeyordSearchRom);
				bean.setNearby(mNearBy);
				bean.setOnline(online);
				bean.setiSearchListener(this);
				// Nearby searches prefer the car point's city with a range of 3000 and fall back
				// to the page city when that city is unknown.
				if (mNearBy) {
					if (!Utils.isNull(city) && citycode != 0) {
						bean.setCity(city);
						bean.setCityCode(citycode);
					} else {
						bean.setCity(mCityName);
						bean.setCityCode(mCityCode);
					}
					bean.setRang(3000);
				} else {
					bean.setCity(mCityName);
					bean.setCityCode(mCityCode);
				}
				// Only online searches show the progress bar; onSearchResponseSuccess hides it for
				// every response.
				if (online) {
					showProgressDialog("正在搜索中...");
					mOnlineKeywordSearchControl.doSearch(bean);
				} else {
					if (mNearBy) {
						// Type code -400 goes to the four-service control with a fixed keyword
						// replacing the user's; other nearby codes use the nearby-type control.
						if (mTypeCode == -400) {
							bean.setKeyWord("全部品牌");
							mOffFourServicesSearchControl.doSearch(bean);
						} else {
							mOffNearyTypeSearchControl.doSearch(bean);
						}
					} else {
						mOffKeywordSearchControl.doSearch(bean);
					}
				}
			}
		}
	}

	@Override
	public void setFilterObj(int item, FilterObj filter) {
		super.setFilterObj(item, filter);
		// Only item 20001 is handled. Action 13 shows the results view with the filter's tag,
		// changes the action to 8 and marks the results view to return to the map.
		switch (item) {
		case 20001:
			if (filter != null) {
				mSetType = filter.getAction();
				mFromType = filter.getType();
				if(mSetType == 13){
					showContentView(3);
					mSetType = 8;
					mSearchResultView.showResult(filter.getTag());
					mSearchResultView.isBackMap = true;
					return;
				}
				if (100 == mFromType) {// 组队收藏
					showContentView(5);
				} else {
					if (mFromType == 1
							|| mFromType == 2) {// 途径点、起点、终点盐先进的收藏
						showSearchMainView();
					} else {
						showContentView(1);
						if (mSetType != 8) {// 不是二次剩下搜索则跳转到到搜索首页
							mSearchView.setFromPage();
							mSearchView.showHistorySearchView();
						}
					}

				}
			}
			if (mFavoriteView.getVisibility() == View.VISIBLE) {
				mFavoriteView.init();
			}
			break;
		default:
			break;
		}

	}

	public void onBackFromCitySelectView(String city, int citycode,
			Point location) {
		// Always returns to the search entry with history and an empty keyword box. A city change
		// is applied only when the name is non-empty and its name or code differs; the map is
		// unlocked and recentered, and setDefaultCity then repairs a code below 1.
		showContentView(1);
		mSearchView.showHistorySearchView();
		mSearchView.setEditTextKeyWord("");
		if (!Utils.isNull(city)
				&& (!city.equals(mCityName) || mCityCode != citycode)) {
			this.mCityName = city;
			this.mCityCode = citycode;
			NaviManager.getNaviManager().setLockMap(false);
			NaviManager.getNaviManager().getMapController()
					.setMapCenter(location);
			setDefaultCity();
			String s = mCityName;
			if (mCityName.length() > 5) {
				s = mCityName.substring(0, 5);
			}
			mSearchView.setCityText(s);
			// The keyword is re-read from the edit text, so the suggestion search sends only what
			// the box currently holds.
			mKeyword = mSearchView.getEditText().getText().toString().trim();
			startSearchBySuggestWord();
		}
	}

	public void onBackFromResultView() {
		// Restores the box from a correction only once because the flag is cleared first; initCity
		// then recenters the map on the restored city.
		if (isFromCorrectword) {
			isFromCorrectword = false;
			if (!Utils.isNull(mCityName)) {
				mSearchView.setCityText(mCityName);
			}
			if (!Utils.isNull(mKeyword)) {
				mSearchView.setEditTextKeyWord(mKeyword);
			}
			initCity();
		}
		mSearchView.updateHistoryView();
	}

	public void showSearchMainView() {
		showContentView(1);
		mSearchView.showSearchMainView(true);
	}

	public void showContentView(int type) {
		// Types select child views: 1 search entry, 2 nearby, 3 results, 4 city select, 5
		// favorites. Each branch hides the other four, sets the title and calls init; any other
		// value changes no view but is still stored in mType.
		if (type == 1) {
			mNearByView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mSearchView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_search),-1);
			mFromPage = false;
			mSearchView.init();
		} else if (type == 2) {
			mSearchView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.navi_search_near),-1);
			mFromPage = true;
			mNearByView.init();
		} else if (type == 3) {
			mSearchView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.VISIBLE);
			setLeftTitle(mContext.getResources().getString(R.string.search_result),-1);
			mSearchResultView.init();
		} else if (type == 4) {
			mSearchView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.VISIBLE);
			setLeftTitle("城市选择",-1);
			mCitySelectView.init();
		} else if (type == 5) {
			mSearchView.setVisibility(View.GONE);
			mNearByView.setVisibility(View.GONE);
			mSearchResultView.setVisibility(View.GONE);
			mCitySelectView.setVisibility(View.GONE);
			mFavoriteView.setVisibility(View.VISIBLE);
			// With Configs.IS_LIMIT set, the add-favorite button is shown disabled with its
			// inactive icon.
			if (Configs.IS_LIMIT) {
				setLeftTitle(mContext.getString(R.string.favorites), R.drawable.nav_ic_addapp_unormal);
				mTitleBarView.findViewById(R.id.fv_right).setEnabled(false);
				mTitleBarView.findViewById(R.id.iv_right_img).setEnabled(false);
			} else {
				setLeftTitle(mContext.getString(R.string.navi_favorite_dir), R.drawable.nav_ic_addapp_normal);
				mTitleBarView.findViewById(R.id.fv_right).setEnabled(true);
				mTitleBarView.findViewById(R.id.iv_right_img).setEnabled(true);
			}
			mFavoriteView.init();
		}
		mType = type;
	}

	/**
	 * Last type passed to showContentView, starting at the search entry; onReceiveData reads it.
	 */
	private int mType = 1;

	/**
	 * 返回地图区域大小
	 * 
	 * @return
	 */
	private Rect getCityRect() {
		// Full-width screen area from the top dimension down to the height minus the bottom
		// dimension, used as the target for fitting a district. With a height of 720 and a bottom
		// dimension of 120, the bottom edge is 600.
		Rect mRect = new Rect();
		mRect.left = 0;
		mRect.right = Commons.mWight;
		mRect.top = (int) mContext.getResources().getDimension(
				R.dimen.navi_city_rect_top);
		mRect.bottom = (int) (Commons.mHeight - mContext.getResources()
				.getDimension(R.dimen.navi_city_rect_bottom));
		return mRect;
	}

	@Override
	public void onSearchResponseSuccess(Object obj, SearchParamBean param,
			int errCode) {
		// Hidden for every response, stale ones included. A null param clears both busy flags
		// because the request kind cannot be told.
		hideProgressDialog();
		if (param == null) {
			searchByKeyWordTag = false;
			searchByKeySuggestTag = false;
			return;
		}
		int fromTag = param.getFromTag();
		int searchRom = param.getSearchRom();
		boolean online = param.isOnline();
		boolean nearby = param.isNearby();
		switch (fromTag) {
		case mSuggestSearchFromTag:// 建议搜索
			// The flag clears for any suggestion response, but the list is refreshed only for the
			// newest one while the box has text and the list is non-empty.
			searchByKeySuggestTag = false;
			String word = mSearchView.getEditText().getText().toString().trim();
			if (obj != null && searchRom == mSuggestSearchRom
					&& !Utils.isNull(word)) {
				@SuppressWarnings("unchecked")
				List<PoiObj> suggestPois = (List<PoiObj>) obj;
				if (suggestPois.size() > 0) {
					mSearchView.refreshListView(suggestPois);
				}
			}
			break;
		case mKeywordSearchFromTag:// 主搜
			// Stale keyword responses are dropped without touching the busy flag, which then
			// belongs to the newer request.
			if (searchRom != mKeyordSearchRom) {
				break;
			}
			searchByKeyWordTag = false;
			NaviManager.getNaviManager().setLockMap(false);
			SearchResult result = (SearchResult) obj;
			// A result whose district has a bounding rect fits the map to that district inside
			// getCityRect and shows a toast on the map page. It also returns to the previous page
			// unless the current page's position is 20001, and this runs before the online or
			// offline handling.
			if(result!=null){
				if(result.districtSwap!=null&&result.districtSwap.getRect()!=null){
					NaviManager.getNaviManager().getmapPage().showMapPageToast(mContext.getString(R.string.welink_txt_already_reach) + result.districtSwap.name);
					NaviManager.getNaviManager().getMapController().fitWorldAreaToRect(result.districtSwap.getRect(), getCityRect());
					if(getAif().getCurrentPageObj().getPosition() != 20001) {
						getAif().showPrevious();
					}
				}
			}
			Log.e("FFF", "online ------------>" +online);
			// A null result or errCode -1 or -2 sets onLineError and retries offline once; if this
			// request was already the switch, a toast ends it. onLineError stays set so a later
			// offline response can choose its toast.
			if (online) {// 在线搜索
				mNearBy = nearby;
				onLineError = false;
				if (obj == null) {
					if (errCode == -1 || errCode == -2) {
						onLineError = true;
					}
					if (changeOnOffLine) {
						showToast(R.string.navi_try_change_word);
					} else {
						startSearchByKeyword(false, true);
					}
					break;
				}
				SearchResult searchResult = (SearchResult) obj;
				if (checkCityKeyword(searchResult)) {
					showToast(R.string.navi_current_region);
					backSeach();
					break;
				}
				if (errCode == -1 || errCode == -2) {// 无网络
					onLineError = true;
					if (changeOnOffLine) {
						showToast(R.string.navi_please_check_net);
						break;
					} else {
						startSearchByKeyword(false, true);
						break;
					}
				} else if (searchResult == null
						|| (searchResult.getPois() == null && searchResult
								.getCitySuggestions() == null)) {
					if (changeOnOffLine) {
						showToast(R.string.navi_try_change_word);
						break;
					} else {
						startSearchByKeyword(false, true);
						break;
					}
				}
			} else {// 离线搜索
				// Errors -3 and -4 and a null result retry online when offline was only the
				// preferred default; otherwise a toast is chosen from network state and
				// onLineError. With offline preferred and data present, a -4 calls
				// startSearchByKeyword(true, true), and if that returns null the changeOnOffLine
				// toast ends the chain.
				if (errCode == -3) {// 无网络
					if (offlineDefault) {
						startSearchByKeyword(true, true);
					} else if (!NetInfoUtil.getInstance().isNetLinked()) {// 无网
						showToast(R.string.navi_please_check_net);
					} else if (onLineError) {// 在线不成功
						onLineError = false;
						showToast(R.string.navi_net_miss_downoffline);
					} else {
						showToast(R.string.navi_try_change_word);
					}
					backSeach();
					break;
				} else if (errCode == -4) {// 离线地图不可用
					if (offlineDefault) {
						startSearchByKeyword(true, true);
					} else if (NetInfoUtil.getInstance().isNetLinked()
							&& !onLineError) {
						showToast(R.string.navi_try_change_word);
					} else {
						onLineError = false;
						showToast(R.string.navi_check_net_change_word);
					}
					backSeach();
					break;
				} else if (obj == null) {// 找不到
					if (offlineDefault) {
						startSearchByKeyword(true, true);
					} else {
						showToast(R.string.navi_try_change_word);
					}
					backSeach();
					break;
				}
				// An offline success that was not the preferred default gets a toast noting
				// offline results.
				if (!offlineDefault) {
					showToast(R.string.navi_net_miss_offline);
				}
			}
			// Both branches break when obj is null, so response is non-null here; no POIs, city
			// suggestions and corrections together count as empty.
			SearchResult response = (SearchResult) obj;
			if (response.getPois() == null
					&& response.getCitySuggestions() == null && response.getCorrections() == null) {
				showToast(R.string.navi_try_change_word);
				backSeach();
				break;
			}
			// Happens only when the preference found no city data and sent the first attempt
			// online, since switch requests never set the preference.
			if (param.isPreferOffline() && online) {
				showToast(R.string.navi_net_miss_offline_to_online);
			}
			// Nearby searches are not saved to the suggestion history.
			if (!nearby) {
				saveSuggestByWord();
			}
			closeInputMethod(mContext, mSearchView.getEditText());
			showContentView(3);
			mSearchResultView.showResult(obj);
			select = false;
			break;
		}
	}

	/**
	 * True only when the response names a district to switch to.
	 */
	private boolean hasOnlineResult(SearchResult response) {
		if (response.getDistrictSwap() != null) {
			String curCity = response.getDistrictSwap().name;
			if (!Utils.isNull(curCity)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkCityKeyword(SearchResult response) {
		return false;
	}

	/**
	 * Undoes a pending item selection at most once: select is cleared before the online control's
	 * backSearch is posted 50 ms later.
	 */
	private void backSeach() {
		if (select) {
			select = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mOnlineKeywordSearchControl.backSearch();
				}
			}, 50);
		}
	}

	/**
	 * A repeated keyword takes the update path instead of being added again.
	 */
	private void saveSuggestByWord() {
		if (!Utils.isNull(mKeyword)) {
			if (UserMsg.hasSuggestByWord(mKeyword)) {
				UserMsg.updateSuggestWord(mKeyword);
			} else {
				UserMsg.addSuggestWord(mKeyword);
			}
		}
	}

	private boolean onLineError = false;

	/**
	 * 取消搜索
	 */
	private void cancleSearch() {
		// Advancing the keyword counter makes a response to the cancelled request stale even if it
		// still arrives.
		if (searchByKeyWordTag) {
			searchByKeyWordTag = false;
			mKeyordSearchRom++;
			mOnlineKeywordSearchControl.cancleSearch();
		}
		if (searchByKeySuggestTag) {
			searchByKeySuggestTag = false;
			mSearchSuggestControl.cancleSearch();
		}
	}

	/**
	 * 返回键
	 */
	public void onBack() {
		// Searches are cancelled on every back press. A visible progress bar takes priority: the
		// pending selection is dropped and the bar hidden without leaving the view. Otherwise the
		// visible child's onBack returns true to let the page move up one level.
		cancleSearch();
		if (isShowDialog()) {
			mHandler.removeMessages(mKeywordSearchFromTag);
			hideProgressDialog();
		} else if (mSearchView.getVisibility() == View.VISIBLE) {
			// The context must be the MainActivity for this cast to succeed.
			if (mSearchView.onBack()) {// 从搜索view返回
				((MainActivity) mContext).showPrevious(null);
			}
		} else if (mNearByView.getVisibility() == View.VISIBLE) {
			if (mNearByView.onBack()) {
				showContentView(1);
			}
		} else if (mSearchResultView.getVisibility() == View.VISIBLE) {
			if (mSearchResultView.onBack()) {
				// Results return to nearby when reached from it, otherwise to the search entry,
				// where a correction is restored.
				if (mFromPage) {
					showContentView(2);
				} else {
					showContentView(1);
					onBackFromResultView();
				}
			}
		} else if (mCitySelectView.getVisibility() == View.VISIBLE) {
			if (mCitySelectView.onBack()) {
				showContentView(1);
			}
		} else if (mFavoriteView.getVisibility() == View.VISIBLE) {
			if (mFavoriteView.onBack()) {
				showContentView(1);
				mSearchView.showSearchMainView(false);
			}
		}
	}

	/**
	 * Null or empty messages are skipped in both overloads, and a resource id is resolved first.
	 */
	public void showToast(String msg) {
		if (!Utils.isNull(msg)) {
			mToastView.showToast(msg);
		}
	}

	public void showToast(int resId) {
		String msg = mContext.getString(resId);
		if (!Utils.isNull(msg)) {
			mToastView.showToast(msg);
		}
	}

	/**
	 * 获取当前搜索结果个数
	 * 
	 * @return
	 */
	public int fromOutGetResultNum() {
		// Reports 0 unless the results view is showing.
		if (mSearchResultView.getVisibility() == View.VISIBLE) {
			return mSearchResultView.getResultNum();
		}
		return 0;
	}

	/**
	 * Forwards to the results view without checking whether it is visible.
	 */
	public void fromOutBtnNavClick(int index) {
		mSearchResultView.btnNavClick(index);
	}

	public void fromOutItemNavClick(int index) {
		mSearchResultView.itemNavClick(index);
	}

	/**
	 * 关闭输入法
	 * 
	 * @param context
	 * @param view
	 */
	public void closeInputMethod(Context context, View view) {
		// Does nothing for a null view. isActive() without arguments reports whether the input
		// method is active at all, and the keyboard is hidden through the view's application
		// window token.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled, but only back acts.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			break;
		}
		return true;
	}

	@Override
	public int getMyViewPosition() {
		return 100;
	}

	@Override
	public void viewWillDisappear(int arg0) {
		super.viewWillDisappear(arg0);
		mSearchView.viewWillDisappear(arg0);
		mCitySelectView.viewWillDisappear(arg0);
		// Busy flags are cleared on both disappear callbacks, so a request that never answered
		// cannot block searches after the page returns.
		searchByKeyWordTag = false;
		searchByKeySuggestTag = false;
	}

	@Override
	public void viewDidDisappear(int arg0) {
		super.viewDidDisappear(arg0);
		mSearchView.viewDidDisappear(arg0);
		mCitySelectView.viewDidDisappear(arg0);
		hideProgressDialog();
		searchByKeyWordTag = false;
		searchByKeySuggestTag = false;
	}

	@Override
	public void viewDidAppear(int arg0) {
		super.viewDidAppear(arg0);
		// Flags are cleared again on appear, and 100 ms later the city is re-read through a
		// Handler bound to the current thread's looper.
		searchByKeyWordTag = false;
		searchByKeySuggestTag = false;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initLocation();
			}
		}, 100);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Detaches the search view's observer when the page is destroyed.
		if(mSearchView!=null){
			mSearchView.removeObserver();
		}
	}
	
	
	@Override
	public void onReceiveData(int observerID, int code, Object object) {
		super.onReceiveData(observerID, code, object);
		// Only code 56 with a Boolean payload is handled. True returns the city-select or nearby
		// screen to the search entry, the favorites add button and icon follow the flag, and the
		// flag is always passed to carGoLimit.
		if (code == 56 && object instanceof Boolean) {
			boolean isReset = (Boolean) object;
			if (isReset) {
				if(mType==4 || mType == 2){
					showContentView(1);
				}
			}
			if (mType == 5) {
				if ((Boolean) object) {
					mTitleBarView.findViewById(R.id.fv_right).setEnabled(false);
					mTitleBarView.findViewById(R.id.iv_right_img).setEnabled(false);
					((ImageView)mTitleBarView.findViewById(R.id.iv_right_img)).setImageResource(R.drawable.nav_ic_addapp_unormal);
				} else {
					mTitleBarView.findViewById(R.id.fv_right).setEnabled(true);
					mTitleBarView.findViewById(R.id.iv_right_img).setEnabled(true);
					((ImageView)mTitleBarView.findViewById(R.id.iv_right_img)).setImageResource(R.drawable.nav_ic_addapp_normal);
				}
			}
			mSearchView.carGoLimit((Boolean) object);
		}
	};
}
