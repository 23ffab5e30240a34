package com.ellaza.navi;

/**
 * Trip recording events (TripRecorder.TripEvent).
 */
public interface TripEventHandler {
	void onTripEvent(int event, Object data);
}
