/*
 * Finds gas stations near the bean's coordinates over HTTP in two steps. A nearby request is read
 * with Gson to collect station ids, then a detail request by those ids is read by parserResult
 * into GasObj. doSearch picks the step from isDetail, builds the URL and queues the request on
 * TaskManager. The response listener either starts the detail step or posts to mHandler, which
 * calls the bean's listener with 100 and the data or 200 and null. Between the steps the bean's
 * keyword carries the ids, and it is restored from keyWord before the result is posted.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NetHttpHandler;
import com.ellaza.meldeza.launcher.view.navi.bean.GasObj;
import com.ellaza.meldeza.launcher.view.navi.bean.Gases;
import com.ellaza.meldeza.launcher.view.navi.bean.Prices;
import com.ellaza.meldeza.launcher.view.navi.utils.TaskManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线加油站。
 *
 */
public class OnLineGasSearch extends AbNearbyForKeywordSearchControl {

    /**
     * Base queries; doSearch appends lon and lat for the nearby step or ids for the detail step.
     */
    private String requestUrl = "http://meldeza.example/opentsp/cms/api/gas/searchGasStation?ak=YOUR_API_KEY&userid=YOUR_USER_ID&cata=json";
    private String detailUrl = "http://meldeza.example/opentsp/cms/api/gas/searchGasStationById?ak=YOUR_API_KEY&userid=YOUR_USER_ID&cata=json";

    private HttpHandler mHttpHandler;
    private SearchParamBean mSearchParamBean;
    private boolean isDetail; //是否是详情。
    /**
     * The caller's keyword, saved in the first step so it can be put back after the ids have
     * overwritten it.
     */
    private String keyWord;

    /**
     * isDetail chooses the step. It flips to true between the two steps and returns to false when
     * the request ends, failed or not.
     */
    @Override
    public void doSearch(final SearchParamBean paramBean) {
        String realUrl;
        if (!isDetail) {
            // The bean's integer coordinates are divided by 100000 for the query, so 11639748 is
            // sent as 116.39748.
            double longi = paramBean.getLongitude() / 100000d;
            double lati = paramBean.getLatitude() / 100000d;
            realUrl = requestUrl + "&lon=" + longi + "&lat=" + lati;
            keyWord = paramBean.getKeyWord();
        } else {
            // In the detail step the keyword holds the id list returned by getIds(3) from the
            // first response.
            realUrl = detailUrl + "&ids=" + paramBean.getKeyWord();
        }
        mSearchParamBean = paramBean;
        // A new handler is created on each call and replaces the field, so the detail request
        // supersedes the nearby one.
        mHttpHandler = new NetHttpHandler(paramBean.getContext());
        mHttpHandler.setRequest(realUrl, HttpHandler.HttpRequestType.GET);
        mHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
        mHttpHandler.setGzip(false);
        mHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            @Override
            public void onResponse(int responseCode, String errorMessage, byte[] value) {
                // The result starts as failure (200). It becomes 100 only for HTTP 200 and is set
                // back to 200 when parsing fails.
                int result = 200;
                GasObj gasObj = null;
                if (responseCode == 200) { //成功
                    result = 100;
                    try {
                        String data = new String(value, StandardCharsets.UTF_8);
                        Log.e("LLL", "data--->"+data);
                        if (!isDetail) {
                            Gson gson = new Gson();
                            gasObj = gson.fromJson(data, GasObj.class);
                            // If getIds returns null, no detail step runs and the Gson-parsed
                            // object is posted with 100.
                            String ids = gasObj.getIds(3);
                            if (ids != null) {
                                paramBean.setKeyWord(ids);
                                isDetail = true;
                                // Re-entering doSearch with isDetail true builds the detail URL.
                                // The return skips posting, so only the detail response reaches
                                // the listener.
                                doSearch(paramBean);
                                return;
                            }
                        } else {
                            // A malformed detail body yields null here and is reported with 200.
                            gasObj = parserResult(data);
                            if (gasObj == null) {
                                result = 200;
                            }
                            isDetail = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("LLL", "e--->"+e.getMessage());
                        result = 200;
                    }
                }
                // Reset on every path that posts, so the next doSearch starts again with the
                // nearby step and the caller's keyword.
                isDetail = false;
                paramBean.setKeyWord(keyWord);
                // Posting through the handler delivers the result on the looper thread the handler
                // was bound to when it was created.
                Message msg = mHandler.obtainMessage();
                msg.what = result;
                msg.obj = gasObj;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }
        });
        // execute is queued as a task on TaskManager instead of being called here, so doSearch
        // returns before any response.
        TaskManager.getInstance().addTask(new Runnable() {

            @Override
            public void run() {
                mHttpHandler.execute();
            }
        });
    }

    @Override
    public void cancleSearch() {

    }

    @Override
    public void select(int index, int poiIndex) {

    }

    @Override
    public void next() {

    }

    @Override
    public void pre() {

    }

    /**
     * Reads mSearchParamBean, which is the bean from the latest doSearch call, and skips the
     * callback when it has no listener.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (mSearchParamBean.getiSearchListener() != null) {
                        mSearchParamBean.getiSearchListener().onSearchResponseSuccess(msg.obj, mSearchParamBean, msg.arg1);
                    }
                    break;
                case 200:
                    if (mSearchParamBean.getiSearchListener() != null) {
                        mSearchParamBean.getiSearchListener().onSearchResponseSuccess(null, mSearchParamBean, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every listed key is required. One missing key throws JSONException and makes the whole
     * result null rather than partial, while an empty content array gives a GasObj with an empty
     * list.
     */
    private GasObj parserResult(String data) {
        JSONObject object;
        GasObj gasObj = null;
        try {
            object = new JSONObject(data);
            gasObj = new GasObj();
            JSONArray objects = object.getJSONArray("content");
            List<Gases> gases = new ArrayList<>();
            for (int i = 0; i < objects.length(); i++) {
                JSONObject o = objects.getJSONObject(i);
                Gases gas = new Gases();
                gas.setId(o.getString("id"));
                gas.setPid(o.getString("pid"));
                gas.setName(o.getString("name"));
                gas.setAddress(o.getString("address"));
                gas.setBrand(o.getString("brand"));
                gas.setLon(o.getString("lon"));
                gas.setLat(o.getString("lat"));
                gas.setDisplayLon(o.getString("displayLon"));
                gas.setDisplayLat(o.getString("displayLat"));
                gas.setTel(o.getString("tel"));
                gas.setSource(o.getString("source"));
                // Each station must carry a prices array, and every entry is read into a Prices
                // holding price, oil type, cpPrice and source.
                JSONArray pricesA = o.getJSONArray("prices");
                List<Prices> stringList = new ArrayList<>();
                for (int j = 0; j < pricesA.length(); j++) {
                    JSONObject object1 = pricesA.getJSONObject(j);
                    Prices prices = new Prices();
                    prices.setPrice(object1.getString("price"));
                    prices.setOiltype(object1.getString("oiltype"));
                    prices.setCpPrice(object1.getString("cpPrice"));
                    prices.setSource(object1.getString("source"));
                    stringList.add(prices);
                }
                gas.setPrices(stringList);
                gases.add(gas);
            }
            gasObj.setContent(gases);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("LLL", "e--222->"+e.getMessage());
            gasObj = null;
        }
        return gasObj;
    }


    @Override
    public void backSearch() {

    }

    @Override
    public void correctWordSearch(String correctWord) {

    }

    @Override
    public void changCitySearch(String city, String keyWord) {

    }
}
