// Stand-in for android.support.v7.widget.LinearLayoutManager (recyclerview-v7, not on Maven
// Central): tells RecyclerView to stack its items vertically or horizontally.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int mOrientation;
	private boolean mReverseLayout;

	public LinearLayoutManager(Context context) {
		this(context, VERTICAL, false);
	}

	public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		mOrientation = orientation;
		mReverseLayout = reverseLayout;
	}

	@Override
	boolean isVertical() {
		return mOrientation == VERTICAL;
	}

	@Override
	boolean isReversed() {
		return mReverseLayout;
	}
}
