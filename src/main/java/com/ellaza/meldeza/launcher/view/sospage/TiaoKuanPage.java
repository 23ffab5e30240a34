/*
 * Passes its context, view and activity interface unchanged to BasePage and overrides only
 * getMyViewPosition, which returns this page's fixed number 10012.
 */
package com.ellaza.meldeza.launcher.view.sospage;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Terms (page 10012): a page with its layout only.
 */
public class TiaoKuanPage extends BasePage {

    public TiaoKuanPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10012;
    }
}
