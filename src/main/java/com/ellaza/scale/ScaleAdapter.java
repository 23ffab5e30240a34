/*
 * Sends every BaseAdapter row request to getScaleView, so subclasses build their rows in that one
 * abstract method.
 */
package com.ellaza.scale;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** Adapter whose rows are built by getScaleView. */
public abstract class ScaleAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getScaleView(position, convertView, parent);
	}

	public abstract View getScaleView(int position, View convertView, ViewGroup parent);
}
