package com.ellaza.meldeza.launcher.widget;

import android.content.Context;

/** The launcher's name for the shared image loader com.ellaza.android.launcher.widget.ImageCache. */
public class ImageCache extends com.ellaza.android.launcher.widget.ImageCache {

	public ImageCache(Context context) {
		super(context);
	}
}
