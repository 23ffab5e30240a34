package com.ellaza.poiquery;

/**
 * Parameters of PoiQuery.init. Distances in metres.
 */
public class PoiQueryInitParams {
	/** Bytes the engine may use for queries. */
	public int desiredMemorySize;
	public int maxResultNumber;
	public int searchRange;
	/** PoiQuery mode (offline / online). */
	public int mode;
	public PoiQuery.EventHandler callback;
	public int pageSize;
	/** Farthest a result may lie from the route, for queries along a route. */
	public int maxOrthogonalDistance;
	public int maxQueryDistance;
	/** Query rules file; null for the engine's own. */
	public String rulesFilePath;
}
