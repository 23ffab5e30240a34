/*
 * Extends LazyViewPager but refuses all touch input, so the page changes only when code selects
 * one.
 */
package com.ellaza.meldeza.launcher.view.userpage.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ellaza.android.launcher.widget.LazyViewPager;

/**
 * The settings and help pages' pager: tabs change the page, swiping does not.
 */
public class NoScrollViewPager extends LazyViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False means the pager never takes a gesture away from its children, so taps still reach
        // the tab content.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming nothing means a drag never scrolls the pager.
        return false;
    }
}
