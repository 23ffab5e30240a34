/*
 * Runs an offline nearby keyword POI search around the coordinates in a SearchParamBean and pages
 * through its results. doSearch stores the bean, configures a new PoiSearch and starts it. next
 * and pre change the bean's page number and ask the same PoiSearch for the next or previous page.
 * PoiSearch reports back through onPoiSearch, which wraps the items in PoiObj and posts them to
 * mHandler, so the bean's listener is called on the handler's looper thread. doSearch has to run
 * first, because next, pre and the callbacks all use the poiSearch and searchParamBean fields it
 * sets.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.ellaza.poiquery.PoiItem;
import com.ellaza.poiquery.PoiSearch;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.widget.AOAToast;

import java.util.LinkedList;
import java.util.List;

public class OffLineNearbyTypeSearch extends AbNeatbyForTypeSearchControl implements PoiSearch.Listener {

    private PoiSearch poiSearch;

    private SearchParamBean searchParamBean;

    @Override
    public void doSearch(SearchParamBean type) {
        this.searchParamBean = type;
        this.poiSearch = new PoiSearch();
        // Longitude becomes x and latitude y; the same Point is stored back on the bean before the
        // search starts.
        Point center = new Point(searchParamBean.getLongitude(), searchParamBean.getLatitude());
        poiSearch.setCenter(center);
        poiSearch.setKeyword(searchParamBean.getKeyWord());
        poiSearch.setCity(searchParamBean.getCity());
        // A page size of 0 counts as unset and falls back to 4, so getPageSize() 0 gives 4 and 10
        // gives 10.
        poiSearch.setPageSize(type.getPageSize() == 0 ? 4 : type.getPageSize());
        poiSearch.setDataPreference(0);
        // The listener is registered before startSearch so that the first result already reaches
        // onPoiSearch.
        poiSearch.setListener(this);
        poiSearch.forceNearBy(true);
        searchParamBean.setPoint(center);
        poiSearch.startSearch();
    }

    /**
     * Maps a request code to a PoiSearch call (0 restarts, 1 loads the next page, 2 steps back)
     * and ignores any other value. It calls PoiSearch directly on the calling thread.
     */
    private void doInBackground(int what) {
        switch (what) {
            case 0:
                poiSearch.startSearch();
                break;
            case 1:
                poiSearch.loadNextPage();
                break;
            case 2:
                poiSearch.backSearch();
                break;
        }
    }

    @Override
    public void correctWordSearch(String correctWord) {

    }

    @Override
    public void changCitySearch(String city, String keyWord) {

    }

    @Override
    public void backSearch() {

    }

    @Override
    public void next() {
        // The page number is only increased when PoiSearch reports another page; otherwise the
        // count stays and the user gets a toast instead.
        if (poiSearch.hasNextPage()) {
            searchParamBean.setPageNum(searchParamBean.getPageNum() + 1);
            doInBackground(1);
        } else {
            AOAToast.makeText(searchParamBean.getContext(), "没有下一页了！", 3500).show();
        }
    }

    @Override
    public void pre() {
        // Paging back stops at page 1: pageNum 2 becomes 1 and triggers backSearch, while pageNum
        // 1 does nothing.
        if (searchParamBean.getPageNum() > 1) {
            searchParamBean.setPageNum(searchParamBean.getPageNum() - 1);
            doInBackground(2);
        }
    }

    @Override
    public void cancleSearch() {

    }

    @Override
    public void select(int index, int poiIndex) {

    }

    /**
     * Code 4 reports a failure with null data and the error code in arg1; code 5 passes the
     * SearchResult with arg1 100. Other codes are dropped, and the listener is called without a
     * null check.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    searchParamBean.getiSearchListener().onSearchResponseSuccess(null, searchParamBean, msg.arg1);
                    break;
                case 5:
                    searchParamBean.getiSearchListener().onSearchResponseSuccess(msg.obj, searchParamBean, msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPoiSearch(int what) {
        try {
            switch (what) {
                case 4:
                    // Engine errors 15 and 9 become -3 and -4 for the listener; any other error
                    // leaves arg1 as 4.
                    if (15 == poiSearch.getError()) {
                        what = -3;
                    } else if (9 == poiSearch.getError()) {
                        what = -4;
                    }
                    Message msw = Message.obtain();
                    msw.what = 4;
                    msw.arg1 = what;
                    mHandler.sendMessage(msw);
                    break;
                case 5:
                    // Copies only the items of the current page by index. Zero items still produce
                    // an empty list and a success message.
                    int poiNum = poiSearch.getCurrentPoiNum();
                    List<PoiObj> pois = new LinkedList<PoiObj>();
                    for (int i = 0; i < poiNum; i++) {
                        PoiItem item = poiSearch.getPoiItemByIndex(i);
                        PoiObj poiObj = new PoiObj(item);
                        pois.add(poiObj);
                    }
                    SearchResult searchResult = new SearchResult();
                    searchResult.setPois(pois);
                    Message ms = Message.obtain();
                    ms.what = 5;
                    ms.obj = searchResult;
                    // 100 is the success code that the listener receives in arg1.
                    ms.arg1 = 100;
                    mHandler.sendMessage(ms);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
