package com.ellaza.meldeza.launcher.view.navi.overlay;

import com.ellaza.map.Annotation;
import com.ellaza.map.Vector2DF;
import com.ellaza.mapdal.PoiFavorite;

/**
 * A POI marker: the POI and the map annotation that shows it.
 */
public class MMarker {
	/** Annotation type of a plain icon. */
	private static final int ANNOTATION_TYPE = 2;

	public PoiFavorite mPoi;
	public GLAnnotIconInfo mIconInfo;
	public Annotation mAnnot;
	/** Whether tapping the marker shows its detail tip. */
	public boolean mIsDetailTip = true;

	public MMarker(PoiFavorite poi, GLAnnotIconInfo iconInfo) {
		mPoi = poi;
		mIconInfo = iconInfo;
		Vector2DF pivot = iconInfo.iconPvoit == null ? new Vector2DF(0.5f, 1.0f)
				: new Vector2DF(iconInfo.iconPvoit.x, iconInfo.iconPvoit.y);
		mAnnot = new Annotation(ANNOTATION_TYPE, poi.pos, iconInfo.iconId, pivot);
	}
}
