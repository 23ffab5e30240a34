/*
 * Reports GolukIPCSdkOperation.PAGE_SETTING (10101) as its position. The constant is shared with
 * showSettingPage, which calls showPage with it only when another position is current.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.recorder.models.operation.GolukIPCSdkOperation;

/**
 * Dash cam settings (page 10101): a page with its layout only.
 */
public class RecorderSettingPage extends BasePage {

    public RecorderSettingPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return GolukIPCSdkOperation.PAGE_SETTING;
    }
}
