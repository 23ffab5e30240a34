/*
 * Reports GolukIPCSdkOperation.PAGE_REAL_TIME_VIDEO (10115). This is the same number that
 * colseRealTimeVideoPage compares with the current position before it calls showPrevious, and that
 * showRealTimeVideoPage opens.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.recorder.models.operation.GolukIPCSdkOperation;

/**
 * Live video (page 10115): a page with its layout only.
 */
public class RecorderRealTimeVideoPage extends BasePage {

    public RecorderRealTimeVideoPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return GolukIPCSdkOperation.PAGE_REAL_TIME_VIDEO;
    }
}
