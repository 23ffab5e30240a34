/*
 * Wraps one list row so each child view is looked up by id once and then served from a per-holder
 * cache. Every setter goes through that cache and returns the holder, so calls can be chained on
 * one line.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of the tree list with cached child look-ups.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Maps a view id to the child found under itemView. An id that finds nothing is stored as
	 * null, so the next call searches again.
	 */
	private SparseArray<View> mViews = new SparseArray<View>();

	public ViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * The cast is unchecked, so the caller's target type decides T. A wrong type fails with
	 * ClassCastException where the result is assigned, not in here.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			mViews.put(id, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int id, CharSequence text) {
		TextView tv = getView(id);
		tv.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int id, int color) {
		TextView tv = getView(id);
		tv.setTextColor(color);
		return this;
	}

	public ViewHolder setVisible(int id, int visibility) {
		getView(id).setVisibility(visibility);
		return this;
	}

	public ViewHolder setImageResource(int id, int resId) {
		ImageView iv = getView(id);
		iv.setImageResource(resId);
		return this;
	}

	public ViewHolder setOnTouchListener(int id, View.OnTouchListener listener) {
		getView(id).setOnTouchListener(listener);
		return this;
	}

	public ViewHolder setOnClickListener(int id, View.OnClickListener listener) {
		getView(id).setOnClickListener(listener);
		return this;
	}
}
