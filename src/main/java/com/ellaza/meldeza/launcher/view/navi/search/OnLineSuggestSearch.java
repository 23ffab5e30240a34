/*
 * Fetches suggestions for the typed text and hands a List of PoiObj, or null, to the bean's
 * listener on the main thread. The request is queued on TaskManager and the reply posted to
 * mHandler, which drops it unless its bean is still the current one. Any failure, whether a
 * non-200 status, a missing body or an unreadable reply, is reported as code 200 with a null
 * result. No result is kept, so paging, selection, correction, city change and going back do
 * nothing.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NetHttpHandler;
import com.ellaza.meldeza.launcher.view.navi.utils.TaskManager;

import java.nio.charset.StandardCharsets;

/**
 * Online suggestions while typing. The listener gets a List of PoiObj (code 100) or null (200).
 */
public class OnLineSuggestSearch extends AbSuggestSearchControl {
	/**
	 * Only keywords, city and pageSize are appended; position and page are not sent.
	 */
	private String requestUrl = "http://meldeza.example/opentsp/cms/api/search/suggest?ak=YOUR_API_KEY&userid=YOUR_USER_ID&cata=json";
	private SearchParamBean mSearchParamBean;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			SearchParamBean bean = (SearchParamBean) ((Object[]) msg.obj)[0];
			Object result = ((Object[]) msg.obj)[1];
			// Replies to a replaced or cancelled request, or whose bean has no listener, are
			// dropped.
			if (bean != mSearchParamBean || bean.getiSearchListener() == null) {
				return;
			}
			bean.getiSearchListener().onSearchResponseSuccess(result, bean, msg.arg1);
		}
	};

	@Override
	public void doSearch(final SearchParamBean paramBean) {
		mSearchParamBean = paramBean;
		String url = requestUrl + "&keywords=" + OnLineKeywordSearch.encode(paramBean.getKeyWord()) + "&city="
				+ OnLineKeywordSearch.encode(paramBean.getCity()) + "&pageSize=" + paramBean.getPageSize();
		final HttpHandler handler = new NetHttpHandler(paramBean.getContext());
		handler.setRequest(url, HttpHandler.HttpRequestType.GET);
		handler.setCache(HttpHandler.CacheType.NOCACHE);
		handler.setGzip(false);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String errorMessage, byte[] value) {
				Object result = null;
				if (responseCode == 200 && value != null) {
					result = onLineParse(new String(value, StandardCharsets.UTF_8));
				}
				Message msg = mHandler.obtainMessage();
				msg.obj = new Object[] { paramBean, result };
				// Here 200 is the failure code, not an HTTP status; 100 means a list was read,
				// which may be empty.
				msg.arg1 = result == null ? 200 : 100;
				mHandler.sendMessage(msg);
			}
		});
		// Fast typing starts one request per call; only the newest reply reaches the listener.
		TaskManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				handler.execute();
			}
		});
	}

	@Override
	public void cancleSearch() {
		// The request is not stopped; its reply is only dropped.
		mSearchParamBean = null;
	}

	/**
	 * Suggestions have no pages, corrections or history, so this and the calls below do nothing.
	 */
	@Override
	public void select(int type, int which) {
	}

	@Override
	public void next() {
	}

	@Override
	public void pre() {
	}

	@Override
	public void backSearch() {
	}

	@Override
	public void correctWordSearch(String corKeyword) {
	}

	@Override
	public void changCitySearch(String keyWord, String calckey) {
	}
}
