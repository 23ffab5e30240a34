package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * Search controls on the online search service. Nearby type searches go through the keyword
 * search with a range; there is no online 4S dealer search.
 */
public class OnLineSearchFactory implements ISearchFactory {

	@Override
	public ISearchControl<?> creatKeywordSearch() {
		return new OnLineKeywordSearch();
	}

	@Override
	public ISearchControl<?> createSuggestSearch() {
		return new OnLineSuggestSearch();
	}

	@Override
	public ISearchControl<?> createNearbyTypeSearch() {
		return new OnLineKeywordSearch();
	}

	@Override
	public ISearchControl<?> createFourServiceSearch() {
		return null;
	}
}
