package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellaza.android.launcher.widget.ImageCache;

/**
 * An ImageView for news pictures whose bitmap can be released when the row is recycled.
 */
public class MyImageView extends ImageView {

    private ImageCache mImageCache;
    private String mUrl;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The cache and the address this view's picture comes from. */
    public void setImageCache(ImageCache imageCache, String url) {
        mImageCache = imageCache;
        mUrl = url;
    }

    /**
     * Drops the shown bitmap; the view no longer stands for its address. The bitmap belongs to the
     * cache (other rows may show the same picture), which frees it in its own recycle.
     */
    public void recycle() {
        mImageCache = null;
        mUrl = null;
        setImageDrawable(null);
    }
}
