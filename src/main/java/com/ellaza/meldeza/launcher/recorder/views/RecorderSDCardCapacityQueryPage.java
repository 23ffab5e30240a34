/*
 * Subclasses BasePage solely to return position 10107. The value sits inside the 10100 to 10121
 * block that GolukIPCSdkOperation.exitRecorderPage treats as recorder pages.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * SD card capacity (page 10107): a page with its layout only.
 */
public class RecorderSDCardCapacityQueryPage extends BasePage {

    public RecorderSDCardCapacityQueryPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10107;
    }
}
