/*
 * A SeekBar subclass whose two constructors pass their arguments straight to SeekBar, so it
 * behaves exactly like a plain SeekBar.
 */
package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Progress bar of the news read-aloud.
 */
public class MySeekBar extends SeekBar {

    public MySeekBar(Context context) {
        super(context);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
