package com.ellaza.navi;

/**
 * The lanes at the next junction (see LanePainter): per lane, the arrows it has and whether it
 * is a lane to take.
 */
public class LaneModel {
	public int laneNumber;
	public int[] arrows;
	public boolean[] recommended;

	public LaneModel() {
	}

	public LaneModel(int laneNumber, int[] arrows, boolean[] recommended) {
		this.laneNumber = laneNumber;
		this.arrows = arrows;
		this.recommended = recommended;
	}
}
