package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The home page's widget pager. {@link #setMinPageOffset(float)} sets the share of a page a swipe
 * must cover to turn the page.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private float mMinPageOffset = 0.5f;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinPageOffset(float minPageOffset) {
        mMinPageOffset = minPageOffset;
    }
}
