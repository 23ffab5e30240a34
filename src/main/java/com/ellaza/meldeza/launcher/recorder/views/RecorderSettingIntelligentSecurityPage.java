/*
 * A BasePage that only returns position 10113. The value lies between 10100 and 10121, so
 * exitRecorderPage treats a current position of 10113 as a recorder page.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Intelligent security (page 10113): a page with its layout only.
 */
public class RecorderSettingIntelligentSecurityPage extends BasePage {

    public RecorderSettingIntelligentSecurityPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10113;
    }
}
