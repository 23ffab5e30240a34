/*
 * Passes its context, view and activity interface unchanged to BasePage and overrides only
 * getMyViewPosition, which returns the fixed page number 10010 for car details.
 */
package com.ellaza.meldeza.launcher.view.sospage;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Car details (page 10010): a page with its layout only.
 */
public class EditCarMessagePage extends BasePage {

    public EditCarMessagePage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10010;
    }
}
