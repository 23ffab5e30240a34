package com.ellaza.meldeza.launcher.view.navi.controler;

/**
 * Source of map and navigation state changes.
 */
public interface MapObservable {
	void notifyObservers(MapStatus status, Object data);

	void addObserver(MapObserver observer);

	void deleteObserver(MapObserver observer);
}
