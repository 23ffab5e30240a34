/*
 * Returns position 10121. This equals PAGE_LAST, the upper bound of the range exitRecorderPage
 * checks, so a current position of 10121 still counts as a recorder page.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Video player (page 10121): a page with its layout only.
 */
public class RecorderLocalVideoPlayerPage extends BasePage {

    public RecorderLocalVideoPlayerPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10121;
    }
}
