/*
 * Registers page 2 with the page framework and adds no behaviour, so all it shows comes from its
 * layout and BasePage.
 */
package com.ellaza.meldeza.launcher.view;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * User (page 2): a page with its layout only.
 */
public class UserPage extends BasePage {

    public UserPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 2;
    }
}
