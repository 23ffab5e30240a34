package com.ellaza.meldeza.launcher.view.userpage.base;

import android.content.Context;
import android.view.View;

/**
 * A tab of the settings and help pages. The constructor inflates the tab through
 * {@link #initView()}; {@link #getBaseView()} is the view the pager shows.
 */
public abstract class BasePageView {

    protected Context mContext;
    private View mBaseView;

    public BasePageView(Context context) {
        mContext = context;
        mBaseView = initView();
    }

    public abstract View initView();

    public View getBaseView() {
        return mBaseView;
    }

    public void init() {
    }

    public void loadingPageData() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
    }
}
