package com.ellaza.meldeza.launcher.view.navi.controler;

/**
 * Receives map and navigation state changes.
 */
public interface MapObserver {
	void updata(MapStatus status, Object data);
}
