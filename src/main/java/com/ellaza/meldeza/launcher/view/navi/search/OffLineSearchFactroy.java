/*
 * Each call creates a new offline control of the matching kind, so no control is shared between
 * callers and each keeps its own search state.
 */
package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * Search controls on the engine's offline data.
 */
public class OffLineSearchFactroy implements ISearchFactory {

	@Override
	public ISearchControl<?> creatKeywordSearch() {
		return new OffLineKeywordSearch();
	}

	@Override
	public ISearchControl<?> createSuggestSearch() {
		return new OffLineSuggestSearch();
	}

	@Override
	public ISearchControl<?> createNearbyTypeSearch() {
		return new OffLineNearbyTypeSearch();
	}

	@Override
	public ISearchControl<?> createFourServiceSearch() {
		return new OffLineFourServicesSearch();
	}
}
