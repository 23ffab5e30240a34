/*
 * Extends BasePage just to report position 10114. The number falls inside the 10100 to 10121 span
 * that GolukIPCSdkOperation.exitRecorderPage counts as recorder pages.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * General settings (page 10114): a page with its layout only.
 */
public class RecorderSettingGeneralPage extends BasePage {

    public RecorderSettingGeneralPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10114;
    }
}
