package com.ellaza.meldeza.launcher.view.navi.search;

/**
 * Base of the nearby searches by POI type. Online replies have the keyword search's format.
 */
public abstract class AbNeatbyForTypeSearchControl extends AbKeywordSearchControl {
}
