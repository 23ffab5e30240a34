/*
 * A BasePage whose only behaviour is returning position 10120. The value lies within 10100..10121,
 * the range exitRecorderPage checks before going to the main page.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Video player (page 10120): a page with its layout only.
 */
public class RecorderSDVideoPlayerPage extends BasePage {

    public RecorderSDVideoPlayerPage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10120;
    }
}
