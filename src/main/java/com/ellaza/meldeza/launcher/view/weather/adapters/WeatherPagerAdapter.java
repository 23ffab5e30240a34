/*
 * Shows a fixed list of views as pager pages, adding a view to the container when its page is
 * created and removing it when the page is dropped.
 */
package com.ellaza.meldeza.launcher.view.weather.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the weather page: today and the forecast.
 */
public class WeatherPagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public WeatherPagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in mViews, so the same instance is added back when its page is created
        // again.
        container.removeView(mViews.get(position));
    }
}
