/*
 * Passes its context, view and activity interface unchanged to BasePage and overrides only
 * getMyViewPosition, which returns this page's fixed number 10013.
 */
package com.ellaza.meldeza.launcher.view.userpage;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Login (page 10013): a page with its layout only.
 */
public class LoginPage extends BasePage {

    public LoginPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10013;
    }
}
