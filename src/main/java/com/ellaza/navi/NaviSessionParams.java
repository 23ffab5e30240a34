package com.ellaza.navi;

/**
 * Parameters of NaviSession.init.
 */
public class NaviSessionParams {
	/** Guide along a planned route at once, without takeRoute. */
	public boolean autoTakeRoute = true;
	/** Fetch junction views online when offline data has none. */
	public boolean enableOnlineJunctionView = false;
	/** Bit set of NaviSession.Module to enable. */
	public int modules = 0;
	/** true: the engine reads GPS itself; false: positions are fed from outside. */
	public boolean useNaviCoreGPS = true;
}
