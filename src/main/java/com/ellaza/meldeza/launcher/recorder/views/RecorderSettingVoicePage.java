/*
 * A BasePage whose sole behaviour is reporting position 10112. The value falls within
 * 10100..10121, the range exitRecorderPage checks before jumping to the main page.
 */
package com.ellaza.meldeza.launcher.recorder.views;

import android.content.Context;
import android.view.View;

import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;

/**
 * Sound settings (page 10112): a page with its layout only.
 */
public class RecorderSettingVoicePage extends BasePage {

    public RecorderSettingVoicePage(Context context, View view, ActivityInterface aif) {
        super(context, view, aif);
    }

    @Override
    public int getMyViewPosition() {
        return 10112;
    }
}
