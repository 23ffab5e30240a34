/*
 * Passes its context, view and activity interface unchanged to BasePage and overrides only
 * getMyViewPosition, which returns this page's fixed number 10015.
 */
package com.ellaza.meldeza.launcher.view.setting;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Campaigns (page 10015): a page with its layout only.
 */
public class ActionPage extends BasePage {

    public ActionPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10015;
    }
}
