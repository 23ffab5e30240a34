/*
 * Subclasses BasePage only to report the fixed position 10102. That value lies inside the 10100 to
 * 10121 block that GolukIPCSdkOperation.exitRecorderPage treats as recorder pages.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Loop video quality (page 10102): a page with its layout only.
 */
public class RecorderCyclicVideoQualityPage extends BasePage {

    public RecorderCyclicVideoQualityPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10102;
    }
}
