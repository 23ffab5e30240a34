package com.ellaza.meldeza.launcher.view.navi.overlay;

import android.graphics.PointF;

/**
 * Icon of a map annotation: the engine's icon id and the pivot (0..1 of the icon size).
 */
public class GLAnnotIconInfo {
	public int iconId;
	public PointF iconPvoit;
}
