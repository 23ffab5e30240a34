/*
 * Runs offline keyword searches through PoiSearch and hands the results to the bean's listener via
 * a Handler. doSearch configures and starts a search with this object as listener; onPoiSearch
 * then turns event 4 into an error message and event 5 into a SearchResult holding POIs plus any
 * region match, posting both to mHandler. next and pre page the same PoiSearch, so doSearch must
 * run first; before it, poiSearch and searchParamBean are null.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.ellaza.mapdal.WmrObject;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.poiquery.PoiItem;
import com.ellaza.poiquery.PoiSearch;
import com.ellaza.poiquery.RegionPoiItem;
import com.ellaza.meldeza.launcher.view.navi.bean.DistrictSwap;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;
import com.ellaza.meldeza.launcher.widget.AOAToast;

import java.util.LinkedList;
import java.util.List;

/**
 * 离线关键字检索
 */
public class OffLineKeywordSearch extends AbKeywordSearchControl implements PoiSearch.Listener {

    /**
     * Replaced by each doSearch; next and pre act on the latest instance.
     */
    private PoiSearch poiSearch;

    /**
     * The handler reads this field at delivery time rather than from the message, so it reports to
     * whichever bean the latest doSearch stored.
     */
    private SearchParamBean searchParamBean;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Success passes the SearchResult in msg.obj with arg1 100.
                case 5:// 检索成功
                    // 拿到检索结果
                    if (msg.obj == null) {
                        searchParamBean.getiSearchListener().onSearchResponseSuccess(null, searchParamBean,
                                msg.arg1);
                    } else {
                        searchParamBean.getiSearchListener().onSearchResponseSuccess(msg.obj, searchParamBean,
                                msg.arg1);
                    }
                    break;
                // Errors always deliver null as the result, even when onPoiSearch attached an
                // empty SearchResult; arg1 holds the mapped error code.
                case 4: // 错误信息
                    searchParamBean.getiSearchListener().onSearchResponseSuccess(null, searchParamBean,
                            msg.arg1);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void doSearch(SearchParamBean bean) {
        this.searchParamBean = bean;
        poiSearch = new PoiSearch();
        Point point = new Point(this.searchParamBean.getLongitude(),
                this.searchParamBean.getLatitude());
        poiSearch.setCenter(point); // 中心点
        poiSearch.setKeyword(this.searchParamBean.getKeyWord()); // 检索关键字
        poiSearch.setCity(this.searchParamBean.getCity());
        // A page size of 0 falls back to 4.
        poiSearch.setPageSize(bean.getPageSize() == 0 ? 4 : bean.getPageSize());
        poiSearch.setDataPreference(0);
        poiSearch.setListener(this);
        bean.setPoint(point);
        poiSearch.startSearch();
    }

    /**
     * Runs the paging call directly on the calling thread; type 0 restarts, 1 loads the next page
     * and 2 calls backSearch for the previous page.
     */
    private void doInBackground(final int type) {
        switch (type) {
            case 0:
                poiSearch.startSearch();
                break;
            case 1:
                poiSearch.loadNextPage();
                break;
            case 2:
                poiSearch.backSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public void cancleSearch() {
    }

    @Override
    public void next() {
        // 有下一页
        if (poiSearch.hasNextPage()) {
            searchParamBean.setPageNum(searchParamBean.getPageNum() + 1);
            doInBackground(1);
        } else {
            AOAToast
                    .makeText(searchParamBean.getContext(), "没有下一页了！", 3500)
                    .show();
        }
    }

    @Override
    public void pre() {
        // Page 1 is the floor; on it pre does nothing.
        if (searchParamBean.getPageNum() > 1) {
            searchParamBean.setPageNum(searchParamBean.getPageNum() - 1);
            doInBackground(2);
        }
    }


    @Override
    public void select(int type, int which) {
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

    @Override
    public void onPoiSearch(int event) {
        try {
            switch (event) {
                case 4: {
                    int err = event;
                    // Engine error 15 maps to -3 and 9 to -4; any other error keeps the event
                    // value 4 as arg1.
                    if (15 == poiSearch.getError()) {
                        err = -3;
                    } else if (9 == poiSearch.getError()) {
                        err = -4;
                    }
                    Message message = Message.obtain();
                    message.what = 4;
                    message.arg1 = err;
                    mHandler.sendMessage(message);
                    return;
                }
                case 5: {
                    // A count of 0 is reported as an error with arg1 -4 below.
                    int resultCount = poiSearch.getCurrentPoiNum();
                    boolean result;
                    if (resultCount > 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                    PoiItem info;
                    RegionPoiItem regionPoiItem;
                    List<PoiObj> pois = new LinkedList<PoiObj>();
                    SearchResult districtSwap = new SearchResult();
                    for (int i = 0; i < resultCount; i++) {
                        info = poiSearch.getPoiItemByIndex(i);
                        // Region items fill districtSwap instead of the POI list; each one
                        // replaces the previous, so only the last region item is kept.
                        if (info instanceof RegionPoiItem) {
                            regionPoiItem = (RegionPoiItem) info;
                            districtSwap.setDistrictSwap(new DistrictSwap());
                            districtSwap.getDistrictSwap().adcode = regionPoiItem.adminCode;
                            districtSwap.getDistrictSwap().level = regionPoiItem.level;
                            districtSwap.getDistrictSwap().name = regionPoiItem.name;
                            districtSwap.getDistrictSwap().center = regionPoiItem.center;

                            // A non-numeric adminCode throws NumberFormatException. The catch
                            // below then sends an error message with the event value as arg1.
                            int id = WorldManager.getInstance().getIdByAdminCode(
                                    Integer.parseInt(regionPoiItem.adminCode));
                            // The region's rectangle comes from the map object whose id is found
                            // from its admin code, so DistrictSwap.getRect returns it without
                            // parsing a border.
                            WmrObject wmrObject = new WmrObject(id);
                            districtSwap.getDistrictSwap().rect = wmrObject.area;
                        } else {
                            PoiObj obj = new PoiObj(info);
                            pois.add(obj);
                        }

                    }
                    // pois is set even when empty, so this path never leaves a null list in the
                    // result.
                    districtSwap.setPois(pois);
                    if (result) {
                        Message message = Message.obtain();
                        message.what = 5;
                        message.obj = districtSwap;
                        message.arg1 = 100;
                        mHandler.sendMessage(message);
                    } else {
                        // No results: sent as what 4 with arg1 -4; the handler drops obj and
                        // passes null.
                        Message message = Message.obtain();
                        message.what = 4;
                        message.obj = districtSwap;
                        message.arg1 = -4;
                        mHandler.sendMessage(message);
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            // Failures from the engine getters or map lookups also end here, so the listener still
            // gets a null result.
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 4;
            message.arg1 = event;
            mHandler.sendMessage(message);
        }

    }
}
