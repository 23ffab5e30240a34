/*
 * Extends BasePage just to return position 10105. The value is inside the 10100 to 10121 range
 * that GolukIPCSdkOperation.exitRecorderPage counts as recorder pages.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Volume (page 10105): a page with its layout only.
 */
public class RecorderVoiceSizePage extends BasePage {

    public RecorderVoiceSizePage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10105;
    }
}
