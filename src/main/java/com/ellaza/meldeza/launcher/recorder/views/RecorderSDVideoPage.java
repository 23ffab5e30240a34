/*
 * Reports GolukIPCSdkOperation.PAGE_SD_VIDEO (10117). showSDVideoPage opens this position with a
 * FilterObj that carries the requested video type, and sharing the constant keeps both numbers
 * equal.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.recorder.models.operation.GolukIPCSdkOperation;

/**
 * Videos (page 10117): a page with its layout only.
 */
public class RecorderSDVideoPage extends BasePage {

    public RecorderSDVideoPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return GolukIPCSdkOperation.PAGE_SD_VIDEO;
    }
}
