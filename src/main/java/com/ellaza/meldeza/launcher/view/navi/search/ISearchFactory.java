package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * Makes the search controls of one source (online or offline).
 */
public interface ISearchFactory {
	ISearchControl<?> creatKeywordSearch();

	ISearchControl<?> createSuggestSearch();

	ISearchControl<?> createNearbyTypeSearch();

	ISearchControl<?> createFourServiceSearch();
}
