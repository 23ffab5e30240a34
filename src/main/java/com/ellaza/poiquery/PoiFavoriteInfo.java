package com.ellaza.poiquery;

import com.ellaza.mapdal.PoiFavorite;

/**
 * A PoiQuery result: the POI and its distance in metres from the query point.
 */
public class PoiFavoriteInfo {
	public PoiFavorite fav;
	public int distance;
}
