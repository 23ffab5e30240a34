/*
 * Runs keyword searches against the online service and reports each reply, with its code, to the
 * bean's listener on the main thread. doSearch builds a GET URL from the bean, queues the request
 * on TaskManager and posts the parsed result to mHandler. mHandler drops replies whose bean is no
 * longer current, keeps the last successful result and bean plus one previous pair, and then calls
 * the listener. next, pre, select, correctWordSearch and changCitySearch derive a copied bean from
 * the last successful one and call doSearch. backSearch restores the previous pair without sending
 * a request.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NetHttpHandler;
import com.ellaza.meldeza.launcher.view.navi.bean.City;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.view.navi.utils.TaskManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Online keyword (and nearby) search. The reply is read by AbKeywordSearchControl.onLineParse.
 * Codes to the listener: 100 success, -1 no reply, -2 HTTP error, -3 unreadable reply.
 */
public class OnLineKeywordSearch extends AbKeywordSearchControl {
	private static final String TAG = "OnLineKeywordSearch";
	/**
	 * Base address with fixed query parameters; buildUrl appends each search field after it with
	 * '&'.
	 */
	private String requestUrl = "http://meldeza.example/opentsp/cms/api/search/keyword?ak=YOUR_API_KEY&userid=YOUR_USER_ID&cata=json";

	private HttpHandler mHttpHandler;
	/**
	 * Bean of the request in flight; replies are matched against it by identity, and cancleSearch
	 * sets it to null.
	 */
	private SearchParamBean mSearchParamBean;
	/** The bean of the last successful search, for backSearch. */
	private SearchParamBean mLastParamBean;
	private SearchResult mLastResult;
	private SearchResult mPrevResult;
	/**
	 * One-step history restored by backSearch.
	 */
	private SearchParamBean mPrevParamBean;
	private String mPrevKeyWord;

	/**
	 * Bound to the main looper, so the listener runs on the main thread whatever thread delivers
	 * the HTTP reply.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			SearchParamBean bean = (SearchParamBean) ((Object[]) msg.obj)[0];
			Object result = ((Object[]) msg.obj)[1];
			// A reply of a cancelled or replaced request is dropped.
			if (bean != mSearchParamBean) {
				return;
			}
			// A failed reply leaves the history unchanged, so next and pre still start from the
			// last good page; the listener still gets the failure code.
			if (result != null) {
				mPrevResult = mLastResult;
				mPrevParamBean = mLastParamBean;
				mLastResult = (SearchResult) result;
				// Tags the result with the page it holds.
				mLastResult.setSearchPageNum(bean.getPageNum());
				mLastParamBean = bean;
			}
			if (bean.getiSearchListener() != null) {
				bean.getiSearchListener().onSearchResponseSuccess(result, bean, msg.arg1);
			}
		}
	};

	/**
	 * A null input is sent as a blank parameter instead of the word null. Since UTF-8 support is
	 * required of every Java platform, the catch does not run in practice.
	 */
	static String encode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	private String buildUrl(SearchParamBean bean) {
		StringBuilder sb = new StringBuilder(requestUrl);
		sb.append("&keywords=").append(encode(bean.getKeyWord()));
		sb.append("&city=").append(encode(bean.getCity()));
		// Coordinates are kept as integers scaled by 100000; example: 11639742 is sent as
		// 116.39742.
		sb.append("&lon=").append(bean.getLongitude() / 100000d);
		sb.append("&lat=").append(bean.getLatitude() / 100000d);
		sb.append("&page=").append(bean.getPageNum());
		sb.append("&pageSize=").append(bean.getPageSize());
		// range is sent only for a nearby search with a positive range, typeCode only when
		// non-zero, searchType only when set.
		if (bean.isNearby() && bean.getRang() > 0) {
			sb.append("&range=").append(bean.getRang());
		}
		if (bean.getKeyCode() != 0) {
			sb.append("&typeCode=").append(bean.getKeyCode());
		}
		if (bean.getSearchType() != null) {
			sb.append("&searchType=").append(encode(bean.getSearchType()));
		}
		return sb.toString();
	}

	@Override
	public void doSearch(final SearchParamBean paramBean) {
		// Set before the request starts, so a reply to any earlier doSearch no longer matches and
		// is dropped.
		mSearchParamBean = paramBean;
		String url = buildUrl(paramBean);
		Log.d(TAG, "doSearch " + url);
		final HttpHandler handler = new NetHttpHandler(paramBean.getContext());
		mHttpHandler = handler;
		handler.setRequest(url, HttpHandler.HttpRequestType.GET);
		handler.setCache(HttpHandler.CacheType.NOCACHE);
		handler.setGzip(false);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String errorMessage, byte[] value) {
				int code;
				Object result = null;
				// HTTP 200 with a body is parsed, and a null parse gives -3; a responseCode of 0
				// or below gives -1; any other status, or 200 with no body, gives -2.
				if (responseCode == 200 && value != null) {
					result = onLineParse(new String(value, StandardCharsets.UTF_8));
					code = result == null ? -3 : 100;
				} else if (responseCode <= 0) {
					code = -1;
				} else {
					code = -2;
				}
				Message msg = mHandler.obtainMessage();
				// The bean travels with the reply so handleMessage can tell stale replies apart.
				msg.obj = new Object[] { paramBean, result };
				msg.arg1 = code;
				mHandler.sendMessage(msg);
			}
		});
		// doSearch returns at once; the reply arrives later through the listener above and
		// mHandler.
		TaskManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				handler.execute();
			}
		});
	}

	/**
	 * Derived searches work on a new bean, so mLastParamBean stays as it is until the new reply
	 * succeeds; a field left out here would be lost on every derived search.
	 */
	private SearchParamBean copy(SearchParamBean bean) {
		SearchParamBean b = new SearchParamBean();
		b.setKeyWord(bean.getKeyWord());
		b.setCity(bean.getCity());
		b.setCityCode(bean.getCityCode());
		b.setLongitude(bean.getLongitude());
		b.setLatitude(bean.getLatitude());
		b.setRang(bean.getRang());
		b.setPageNum(bean.getPageNum());
		b.setPageSize(bean.getPageSize());
		b.setContext(bean.getContext());
		b.setiSearchListener(bean.getiSearchListener());
		b.setFromTag(bean.getFromTag());
		b.setSearchRom(bean.getSearchRom());
		b.setOnline(bean.isOnline());
		b.setNearby(bean.isNearby());
		b.setPreferOffline(bean.isPreferOffline());
		b.setSearchType(bean.getSearchType());
		b.setKeyCode(bean.getKeyCode());
		return b;
	}

	@Override
	public void cancleSearch() {
		// The request keeps running; only its reply is ignored, since no bean matches null.
		mSearchParamBean = null;
	}

	/**
	 * Searches again with a choice of the last reply: type 0 the which-th correction word, type 1
	 * the which-th suggested city.
	 */
	@Override
	public void select(int type, int which) {
		if (mLastResult == null || mLastParamBean == null) {
			return;
		}
		// An unknown type or an index past the end of the list sends nothing.
		if (type == 0 && mLastResult.getCorrections() != null && which < mLastResult.getCorrections().size()) {
			correctWordSearch(mLastResult.getCorrections().get(which));
		} else if (type == 1 && mLastResult.getCitySuggestions() != null
				&& which < mLastResult.getCitySuggestions().size()) {
			City city = mLastResult.getCitySuggestions().get(which);
			changCitySearch(city.name, "from_suggest");
		}
	}

	@Override
	public void next() {
		if (mLastParamBean != null) {
			SearchParamBean bean = copy(mLastParamBean);
			// Example: last page 3 requests page 4; the stored page changes only if that reply
			// succeeds.
			bean.setPageNum(mLastParamBean.getPageNum() + 1);
			doSearch(bean);
		}
	}

	@Override
	public void pre() {
		// Page 1 has no page before it, so nothing is requested.
		if (mLastParamBean != null && mLastParamBean.getPageNum() > 1) {
			SearchParamBean bean = copy(mLastParamBean);
			bean.setPageNum(mLastParamBean.getPageNum() - 1);
			doSearch(bean);
		}
	}

	/** Goes back to the result before the last select/correction. */
	@Override
	public void backSearch() {
		// Only one step back: afterwards mPrevResult is null, so a second call does nothing until
		// another search succeeds.
		if (mPrevResult != null) {
			mLastResult = mPrevResult;
			mPrevResult = null;
			mLastParamBean = mPrevParamBean;
			mPrevParamBean = null;
			mPrevKeyWord = null;
		}
	}

	@Override
	public void correctWordSearch(String corKeyword) {
		if (mLastParamBean != null) {
			mPrevKeyWord = mLastParamBean.getKeyWord();
			SearchParamBean bean = copy(mLastParamBean);
			bean.setKeyWord(corKeyword);
			// A new word starts again at page 1.
			bean.setPageNum(1);
			doSearch(bean);
		}
	}

	/** Same keyword in another city; calckey says where the city came from. */
	@Override
	public void changCitySearch(String city, String calckey) {
		if (mLastParamBean != null) {
			SearchParamBean bean = copy(mLastParamBean);
			bean.setCity(city);
			// calckey goes out as searchType, and nearby is switched off, so no range is sent.
			bean.setSearchType(calckey);
			bean.setPageNum(1);
			bean.setNearby(false);
			doSearch(bean);
		}
	}
}
