package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * Base of the nearby keyword searches (gas, parking, charging around a point). Online replies
 * have the keyword search's format.
 */
public abstract class AbNearbyForKeywordSearchControl extends AbKeywordSearchControl {
}
