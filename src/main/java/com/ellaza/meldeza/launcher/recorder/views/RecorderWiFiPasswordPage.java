/*
 * Subclasses BasePage solely to return position 10110. The value sits inside the 10100 to 10121
 * block that GolukIPCSdkOperation.exitRecorderPage treats as recorder pages.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Wi-Fi password (page 10110): a page with its layout only.
 */
public class RecorderWiFiPasswordPage extends BasePage {

    public RecorderWiFiPasswordPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10110;
    }
}
