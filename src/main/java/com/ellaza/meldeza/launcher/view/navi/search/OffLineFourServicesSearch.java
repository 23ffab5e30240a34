/*
 * Runs an offline brand query synchronously on the calling thread and reports every result through
 * the bean's listener by way of a Handler message. The message is queued, so the listener runs
 * after doSearch returns, on the thread whose Looper the Handler was bound to when this object was
 * created. Paging, selection, correction and city change do nothing here.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.ellaza.mapdal.WorldManager;
import com.ellaza.navi.FourServices;
import com.ellaza.navi.FourServicesInfo;
import com.ellaza.meldeza.launcher.view.navi.bean.PoiObj;
import com.ellaza.meldeza.launcher.view.navi.bean.SearchResult;

import java.util.LinkedList;
import java.util.List;

/**
 * 离线四大服务搜索
 */
public class OffLineFourServicesSearch extends AbKeywordSearchControl {
    /**
     * Replaced on every doSearch. Each posted message carries its own bean together with its
     * result, so the handler delivers to the request that produced it.
     */
    private SearchParamBean searchParamBean;

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is posted; obj is the pair [SearchResult, SearchParamBean] and arg1
            // carries the status.
            switch (msg.what) {
                case 0:
                    Object[] pair = (Object[]) msg.obj;
                    SearchParamBean bean = (SearchParamBean) pair[1];
                    bean.getiSearchListener()
                            .onSearchResponseSuccess(pair[0], bean, msg.arg1);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void doSearch(SearchParamBean searchParamBean) {
        this.searchParamBean = searchParamBean;
        // Longitude goes into x and latitude into y.
        Point point = new Point(this.searchParamBean.getLongitude(),
                this.searchParamBean.getLatitude());
        String key;
        // Defaults: a null keyword queries "all", range 0 becomes 10000, and city code 0 is
        // resolved from the search point.
        if (this.searchParamBean.getKeyWord() == null) {
            key = "all";
        } else {
            key = this.searchParamBean.getKeyWord();
        }
        int radius;
        if (this.searchParamBean.getRang() == 0) {
            radius = 10000;
        } else {
            radius = this.searchParamBean.getRang();
        }
        int cityId = this.searchParamBean.getCityCode();
        if (cityId == 0) {
            cityId = WorldManager.getInstance().getIdByPosition(point);
        }
        FourServices fourServices = FourServices.getInstance();
        // All results are fetched at once, from index 0 through getResultNumber(); a null array
        // leaves pois empty rather than null.
        fourServices.queryByBrand(point, cityId, key, radius);
        FourServicesInfo[] fourServicesInfo = fourServices.getResults(0,
                fourServices.getResultNumber());
        List<PoiObj> pois = new LinkedList<PoiObj>();
        if (fourServicesInfo != null) {
            for (FourServicesInfo fsr : fourServicesInfo) {
                pois.add(new PoiObj(fsr));
            }
        }
        Message message = Message.obtain();
        message.what = 0;
        SearchResult result = new SearchResult();
        result.setPois(pois);
        message.obj = new Object[]{result, this.searchParamBean};
        // The status is always 100, even when no results were found.
        message.arg1 = 100;
        mHandler.sendMessage(message);

    }

    @Override
    public void cancleSearch() {

    }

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
