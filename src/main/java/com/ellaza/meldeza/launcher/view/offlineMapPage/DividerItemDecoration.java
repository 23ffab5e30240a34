/*
 * Puts a gap of mSize pixels after each row and paints the divider drawable into it.
 * getItemOffsets reserves the space, and onDraw fills that same space under or to the right of
 * each row. Any orientation other than VERTICAL is handled as horizontal.
 */
package com.ellaza.meldeza.launcher.view.offlineMapPage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider between list rows: under each row for a vertical list (orientation 1), right of
 * each row for a horizontal one (0).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Context mContext;
	private int mOrientation;
	private Drawable mDivider;
	private int mSize;

	public DividerItemDecoration(Context context, int orientation, Drawable divider, int size) {
		mContext = context;
		mOrientation = orientation;
		mDivider = divider;
		mSize = size;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int count = parent.getChildCount();
		// Only the rows now attached to the list get a divider, and the last one gets one too.
		for (int i = 0; i < count; i++) {
			View child = parent.getChildAt(i);
			if (mOrientation == VERTICAL) {
				int top = child.getBottom();
				// The divider spans the list's width inside its padding and starts at the row's
				// bottom edge, inside the gap that getItemOffsets reserved.
				mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize);
			} else {
				int left = child.getRight();
				mDivider.setBounds(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom());
			}
			mDivider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (mOrientation == VERTICAL) {
			// Every row, the last one included, gets the gap below it, so the list ends with a
			// divider.
			outRect.set(0, 0, 0, mSize);
		} else {
			outRect.set(0, 0, mSize, 0);
		}
	}
}
