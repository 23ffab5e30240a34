/*
 * A BasePage whose only behaviour is returning position 10103. The number falls within
 * 10100..10121, the range exitRecorderPage checks before jumping back to the main page.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Capture type (page 10103): a page with its layout only.
 */
public class RecorderGoodCaptureTypePage extends BasePage {

    public RecorderGoodCaptureTypePage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10103;
    }
}
