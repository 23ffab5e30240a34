package com.ellaza.meldeza.launcher.widget;

/**
 * Adapter of the home page's {@link ViewPager}.
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
