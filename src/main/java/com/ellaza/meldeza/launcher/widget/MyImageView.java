package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

    /** Drops the shown bitmap and recycles it; the view no longer stands for its address. */
    public void recycle() {
        mImageCache = null;
        mUrl = null;
        Drawable drawable = getDrawable();
        setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
