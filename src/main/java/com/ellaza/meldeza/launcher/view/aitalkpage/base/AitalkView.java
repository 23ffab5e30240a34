package com.ellaza.meldeza.launcher.view.aitalkpage.base;

import android.view.KeyEvent;
import android.view.ViewGroup;

/**
 * A view the assistant shows over the app's root container.
 */
public abstract class AitalkView {

    /** Layout params the view is added with. */
    public abstract ViewGroup.LayoutParams getWmParams();

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
}
