/*
 * Finds parking lots near the bean's coordinates in the same two-step way as the gas search: a
 * nearby request parsed with Gson for ids, then a detail request by those ids parsed by
 * parserResult. It stores the results in GasObj and Gases with fewer fields and no prices.
 * isDetail chooses the step, the bean's keyword carries the ids between steps, and mHandler posts
 * 100 or 200 to the bean's listener. Unlike the gas search, a failure after HTTP 200 keeps the
 * code 100.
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
import com.ellaza.meldeza.launcher.view.navi.utils.TaskManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnLineParkSearch extends AbNearbyForKeywordSearchControl {

    /**
     * Base queries; lon and lat or ids are appended in doSearch.
     */
    private String requestUrl = "http://meldeza.example/opentsp/cms/api/parking/searchParkingLot?ak=YOUR_API_KEY&userid=YOUR_USER_ID&cata=json";
    private String detailUrl = "http://meldeza.example/opentsp/cms/api/parking/getParkingLotDetail?ak=YOUR_API_KEY&userid=YOUR_USER_ID&cata=json";

    private HttpHandler mHttpHandler;
    private SearchParamBean mSearchParamBean;
    private boolean isDetail; //是否是详情。
    /**
     * The caller's keyword, restored after the detail step has used the bean's keyword for ids.
     */
    private String keyWord;

    @Override
    public void doSearch(final SearchParamBean paramBean) {
        String realUrl;
        if (!isDetail) {
            // Integer coordinates are scaled down by 100000, so 11639748 becomes 116.39748.
            double longi = paramBean.getLongitude() / 100000d;
            double lati = paramBean.getLatitude() / 100000d;
            realUrl = requestUrl + "&lon=" + longi + "&lat=" + lati;
            keyWord = paramBean.getKeyWord();
        } else {
            realUrl = detailUrl + "&ids=" + paramBean.getKeyWord();
        }
        // The full request URL is logged under the tag "LLL" before each request.
        Log.e("LLL", "url--->"+realUrl);
        mSearchParamBean = paramBean;
        mHttpHandler = new NetHttpHandler(paramBean.getContext());
        mHttpHandler.setRequest(realUrl, HttpHandler.HttpRequestType.GET);
        mHttpHandler.setCache(HttpHandler.CacheType.NOCACHE);
        mHttpHandler.setGzip(false);
        mHttpHandler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            @Override
            public void onResponse(int responseCode, String errorMessage, byte[] value) {
                // After HTTP 200 the result stays 100 even when parsing fails. For example, a
                // detail body without "content" makes parserResult return null and posts 100 with
                // null data.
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
                            String ids = gasObj.getIds(3);
                            // A non-null id list starts the detail step; the return keeps this
                            // first response from being posted.
                            if (ids != null) {
                                paramBean.setKeyWord(ids);
                                isDetail = true;
                                doSearch(paramBean);
                                return;
                            }
                        } else {
                            gasObj = parserResult(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("LLL", "e--->"+e.getMessage());
                    }
                }
                // Reset before posting so the next doSearch begins with the nearby step and the
                // original keyword.
                isDetail = false;
                paramBean.setKeyWord(keyWord);
                Message msg = mHandler.obtainMessage();
                msg.what = result;
                msg.obj = gasObj;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }
        });
        // The request runs as a TaskManager task, so doSearch returns before the response arrives.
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
     * Code 100 passes the data and code 200 passes null, and either callback is skipped when the
     * latest bean has no listener.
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
     * Reads id, pid, name, address, both coordinate pairs and phone for each lot. Any missing key
     * turns the whole result into null.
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
                gas.setLon(o.getString("lon"));
                gas.setLat(o.getString("lat"));
                gas.setDisplayLon(o.getString("displayLon"));
                gas.setDisplayLat(o.getString("displayLat"));
                gas.setTel(o.getString("tel"));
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
