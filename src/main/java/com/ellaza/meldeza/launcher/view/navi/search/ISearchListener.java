package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * Receives the reply of a search control. obj is null on failure; code tells the outcome
 * (100 success, negative or 200 failure).
 */
public interface ISearchListener {
	void onSearchResponseSuccess(Object obj, SearchParamBean param, int code);
}
