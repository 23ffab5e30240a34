package com.ellaza.android.widget;

import android.view.View;
import android.widget.BaseAdapter;

/** Adapter for MListView and the app's other lists. */
public abstract class MListViewAdapter extends BaseAdapter {

	/** Called by MListView when a row view leaves the screen, to release what it holds. */
	public void recycle(View view) {
	}
}
