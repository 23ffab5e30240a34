package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ellaza.meldeza.launcher.view.userpage.base.NoScrollViewPager;

/**
 * The offline-map page's pager: its tabs change the page, swiping does not.
 */
public class ControlScrollViewPager extends NoScrollViewPager {

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
