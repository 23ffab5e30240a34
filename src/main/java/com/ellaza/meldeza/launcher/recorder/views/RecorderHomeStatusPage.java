/*
 * Reports GolukIPCSdkOperation.PAGE_HOME_STATUS (10100) as its position. That number has one
 * definition, shared with showHomeStatusPage, which calls showPage with it unless that position is
 * already current.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.recorder.models.operation.GolukIPCSdkOperation;

/**
 * Dash cam status (page 10100): a page with its layout only.
 */
public class RecorderHomeStatusPage extends BasePage {

    public RecorderHomeStatusPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return GolukIPCSdkOperation.PAGE_HOME_STATUS;
    }
}
