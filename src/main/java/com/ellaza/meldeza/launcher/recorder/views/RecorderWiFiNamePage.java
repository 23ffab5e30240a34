/*
 * A BasePage that only reports position 10109. The number lies between 10100 and 10121, so
 * exitRecorderPage treats a current position of 10109 as a recorder page.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Wi-Fi name (page 10109): a page with its layout only.
 */
public class RecorderWiFiNamePage extends BasePage {

    public RecorderWiFiNamePage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10109;
    }
}
