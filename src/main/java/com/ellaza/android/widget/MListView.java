/*
 * Every constructor installs a recycler listener that passes each row view the ListView moves to
 * its scrap heap to the adapter's recycle, when the adapter is an MListViewAdapter.
 */
package com.ellaza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/** List view whose MListViewAdapter is told when a row view is scrapped. */
public class MListView extends ListView {

	public MListView(Context context) {
		super(context);
		init();
	}

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// The adapter is read when a view is scrapped, so an adapter set or replaced later
				// still gets the calls; other adapter types are skipped.
				ListAdapter adapter = getAdapter();
				if (adapter instanceof MListViewAdapter) {
					((MListViewAdapter) adapter).recycle(view);
				}
			}
		});
	}
}
