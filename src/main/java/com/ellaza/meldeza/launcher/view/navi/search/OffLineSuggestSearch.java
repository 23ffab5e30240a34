/*
 * Offline suggestion search whose every override, including doSearch and the paging methods, has
 * an empty body, so calling any of them does nothing and no listener is notified.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * 离线搜索类
 *
 */
public class OffLineSuggestSearch extends AbSuggestSearchControl {

    @Override
    public void doSearch(SearchParamBean type) {

    }

    @Override
    public void next() {

    }

    @Override
    public void pre() {

    }

    @Override
    public void cancleSearch() {

    }

    @Override
    public void select(int index, int poiIndex) {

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
