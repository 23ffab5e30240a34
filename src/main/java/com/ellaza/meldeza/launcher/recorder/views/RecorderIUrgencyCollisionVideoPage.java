/*
 * A BasePage that only returns position 10106. The number lies between 10100 and 10121, so
 * exitRecorderPage treats a current position of 10106 as a recorder page.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Collision videos (page 10106): a page with its layout only.
 */
public class RecorderIUrgencyCollisionVideoPage extends BasePage {

    public RecorderIUrgencyCollisionVideoPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10106;
    }
}
