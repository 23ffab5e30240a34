package com.ellaza.meldeza.launcher.view.message;

import android.view.View;

/**
 * A view shown inside a page: the page asks for its view once, tells it when to load its data,
 * and destroys it with the page.
 */
public abstract class AbsChildView {

	public abstract View initView();

	public abstract void loadingPageData();

	public abstract void destroy();
}
