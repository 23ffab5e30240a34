package com.ellaza.mapdal;

/**
 * One satellite as the engine's GPS layer sees it.
 */
public class MapbarGpsSatellite {
	public int prn;
	public float snr;
	public float azimuth;
	public float elevation;
	public boolean usedInFix;

	public MapbarGpsSatellite() {
	}

	public MapbarGpsSatellite(int prn, float snr, float azimuth, float elevation, boolean usedInFix) {
		this.prn = prn;
		this.snr = snr;
		this.azimuth = azimuth;
		this.elevation = elevation;
		this.usedInFix = usedInFix;
	}
}
