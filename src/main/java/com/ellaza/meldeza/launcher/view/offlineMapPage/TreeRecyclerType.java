package com.ellaza.meldeza.launcher.view.offlineMapPage;

/**
 * How setDatas shows groups: collapsed, expanded, or as they were.
 */
public enum TreeRecyclerType {
	SHOW_DEFAULT, SHOW_EXPAND, SHOW_COLLAPSE
}
