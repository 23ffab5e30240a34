/*
 * Runs offline nearby keyword searches on the PoiQuery instance and hands each page to the bean's
 * listener via a Handler. doSearch sets query parameters, the callback and the search region, then
 * queues the query on TaskManager; onPoiQuery turns completion into a List of PoiObj (what 4) and
 * failures into a null result (what 2). next and pre page the same query, so doSearch must run
 * first.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.ellaza.mapdal.WorldManager;
import com.ellaza.poiquery.PoiFavoriteInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.utils.TaskManager;
import com.ellaza.meldeza.launcher.widget.AOAToast;

import java.util.LinkedList;
import java.util.List;

/**
 * 周边搜索
 *
 */
public class OffLineNearbyKeywordSearch extends AbNearbyForKeywordSearchControl
        implements PoiQuery.EventHandler {

    private PoiQuery mPoiQuery;

    /**
     * Read by the handler at delivery time, so results go to the listener of the bean stored by
     * the latest doSearch.
     */
    private SearchParamBean searchParamBean;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: {
                    searchParamBean.getiSearchListener().onSearchResponseSuccess(null,
                            searchParamBean, msg.arg1);
                    break;
                }
                // Unlike the keyword search, obj here is a List of PoiObj, not a SearchResult.
                case 4: {
                    searchParamBean.getiSearchListener().onSearchResponseSuccess(msg.obj,
                            searchParamBean, msg.arg1);
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void doSearch(SearchParamBean searchParamBean) {
        this.searchParamBean = searchParamBean;
        // Each call sets the parameters, mode, callback and region below again, overwriting those
        // from an earlier doSearch.
        mPoiQuery = PoiQuery.getInstance();
        mPoiQuery.setQueryParams(3, 15);
        // Range 0 falls back to 10000, and page size 0 to 4.
        mPoiQuery.setQueryParams(4,
                this.searchParamBean.getRang() == 0 ? 10000 : this.searchParamBean.getRang());
        mPoiQuery.setQueryParams(1,
                searchParamBean.getPageSize() == 0 ? 4 : searchParamBean.getPageSize());
        mPoiQuery.setMode(1);
        mPoiQuery.setCallback(this);
        Point point = new Point(this.searchParamBean.getLongitude(),
                this.searchParamBean.getLatitude());
        searchParamBean.setPoint(point);
        // Region choice: the bean's city code if non-zero, else the id found for the point, else 1
        // when that lookup also returns 0.
        if (searchParamBean.getCityCode() == 0) {
            int cityCode = WorldManager.getInstance().getPedIdByPosition(point);
            if (cityCode == 0) {
                mPoiQuery.setWmrId(1);
            } else {
                mPoiQuery.setWmrId(cityCode);
            }
        } else {
            mPoiQuery.setWmrId(searchParamBean.getCityCode());
        }
        doInBackground(0);

    }

    /**
     * The engine call is handed to TaskManager as a task rather than made inline.
     */
    private void doInBackground(final int type) {
        TaskManager.getInstance().addTask(new Runnable() {

            @Override
            public void run() {
                switch (type) {
                    case 0:
                        mPoiQuery.queryNearbyKeyword(searchParamBean.getKeyWord(),
                                searchParamBean.getPoint(), null);
                        break;
                    case 1:
                        mPoiQuery.loadNextPage(null);
                        break;
                    case 2:
                        mPoiQuery.loadPreviousPage(null);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void cancleSearch() {

    }

    @Override
    public void select(int type, int which) {

    }

    @Override
    public void next() {
        if (mPoiQuery.hasNextPage()) {
            // pageNum advances only when the query reports another page; otherwise a toast is
            // shown.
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
        // pre is ignored on page 1.
        if (searchParamBean.getPageNum() > 1) {
            searchParamBean.setPageNum(searchParamBean.getPageNum() - 1);
            doInBackground(2);
        }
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
    public void onPoiQuery(int event, int param, Object obj) {
        try {
            switch (event) {
                // Events 2 and 8 are both reported as a null result: param 3 maps to -3, param 2
                // to -4, and any other value passes through as arg1.
                case 2:
                case 8: {
                    int arg1 = param;
                    Message message;
                    if (param == 3) {
                        arg1 = -3;
                    } else if (param == 2) {
                        arg1 = -4;
                    }
                    message = Message.obtain();
                    message.what = 2;
                    message.arg1 = arg1;
                    mHandler.sendMessage(message);
                    return;
                }

                case 4: {
                    // Indices are inclusive at both ends, e.g. first 4 and last 7 yield four POIs.
                    int begin = PoiQuery.getInstance().getCurrentPageFirstResultIndex();
                    int end = PoiQuery.getInstance().getCurrentPageLastResultIndex();
                    List<PoiObj> pois = new LinkedList<PoiObj>();
                    PoiObj poiObj;
                    for (int i = begin; i <= end; i++) {
                        PoiFavoriteInfo info = PoiQuery.getInstance().getResultAsPoiFavoriteInfo(i);
                        poiObj = new PoiObj(info);
                        pois.add(poiObj);
                    }
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = pois;
                    message.arg1 = 100;
                    mHandler.sendMessage(message);
                    return;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
