// Stand-in for android.support.v7.widget.RecyclerView (recyclerview-v7, not on Maven Central):
// binds every item of its adapter into a child view, stacked by its LinearLayoutManager
// vertically or horizontally, scrolls by dragging or scrollToPosition, and applies item
// decorations' offsets and drawing. Views of the same type are reused when the data changes.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {

	public static final int NO_POSITION = -1;

	public abstract static class ViewHolder {
		public final View itemView;
		int mPosition = NO_POSITION;
		int mItemViewType;

		public ViewHolder(View itemView) {
			if (itemView == null) {
				throw new IllegalArgumentException("itemView may not be null");
			}
			this.itemView = itemView;
		}

	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private final ArrayList<RecyclerView> mObservers = new ArrayList<RecyclerView>();

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return NO_POSITION;
		}

		/**
		 * Rebinds every item at once in each attached RecyclerView, calling onBindViewHolder for
		 * every position before returning; the library only marks the data as changed and binds
		 * the visible items in its next layout pass.
		 */
		public final void notifyDataSetChanged() {
			for (RecyclerView rv : new ArrayList<RecyclerView>(mObservers)) {
				rv.rebind();
			}
		}

	}

	public abstract static class LayoutManager {
		abstract boolean isVertical();

		abstract boolean isReversed();

		/**
		 * Does nothing here, because this RecyclerView always measures by summing its children; in
		 * the library the flag decides whether RecyclerView measures the children itself.
		 */
		public void setAutoMeasureEnabled(boolean enabled) {
		}
	}

	public static class State {
		int mItemCount;

		public int getItemCount() {
			return mItemCount;
		}
	}

	public abstract static class ItemDecoration {
		public void onDraw(Canvas c, RecyclerView parent, State state) {
		}

		public void onDrawOver(Canvas c, RecyclerView parent, State state) {
		}

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.set(0, 0, 0, 0);
		}
	}

	public static class LayoutParams extends MarginLayoutParams {
		ViewHolder mViewHolder;

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

	}

	private Adapter mAdapter;
	private LayoutManager mLayout;
	private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<ItemDecoration>();
	private final ArrayList<ViewHolder> mHolders = new ArrayList<ViewHolder>();
	private final State mState = new State();
	private final Rect mTmpRect = new Rect();
	private int mScrollOffset;
	private int mContentSize;
	private int mPendingScrollPosition = NO_POSITION;
	private final int mTouchSlop;
	private float mLastPos;
	private float mDownX;
	private float mDownY;
	private boolean isDragging;

	public RecyclerView(Context context) {
		this(context, null);
	}

	public RecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLayoutManager(LayoutManager layout) {
		mLayout = layout;
		requestLayout();
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.mObservers.remove(this);
		}
		mAdapter = adapter;
		removeAllViews();
		mHolders.clear();
		mScrollOffset = 0;
		if (mAdapter != null) {
			mAdapter.mObservers.add(this);
		}
		rebind();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void addItemDecoration(ItemDecoration decor) {
		mItemDecorations.add(decor);
		requestLayout();
		invalidate();
	}

	public void scrollToPosition(int position) {
		mPendingScrollPosition = position;
		requestLayout();
	}

	/**
	 * With no layout manager, this RecyclerView still binds the items and lays them out
	 * vertically; the library skips layout and shows no items until a manager is set.
	 */
	private boolean isVertical() {
		return mLayout == null || mLayout.isVertical();
	}

	@SuppressWarnings("unchecked")
	void rebind() {
		ArrayList<ViewHolder> pool = new ArrayList<ViewHolder>(mHolders);
		mHolders.clear();
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getItemCount();
		mState.mItemCount = count;
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			ViewHolder holder = null;
			for (int p = 0; p < pool.size(); p++) {
				if (pool.get(p).mItemViewType == type) {
					holder = pool.remove(p);
					break;
				}
			}
			if (holder == null) {
				holder = mAdapter.onCreateViewHolder(this, type);
				holder.mItemViewType = type;
			}
			holder.mPosition = i;
			mAdapter.onBindViewHolder(holder, i);
			LayoutParams lp;
			ViewGroup.LayoutParams old = holder.itemView.getLayoutParams();
			if (old instanceof LayoutParams) {
				lp = (LayoutParams) old;
			} else if (old != null) {
				lp = new LayoutParams(old);
			} else {
				lp = isVertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
						: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			lp.mViewHolder = holder;
			mHolders.add(holder);
			int index = mLayout != null && mLayout.isReversed() ? 0 : -1;
			addViewInLayout(holder.itemView, index, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	private Rect decorInsets(View child) {
		Rect sum = new Rect();
		for (ItemDecoration d : mItemDecorations) {
			mTmpRect.set(0, 0, 0, 0);
			d.getItemOffsets(mTmpRect, child, this, mState);
			sum.left += mTmpRect.left;
			sum.top += mTmpRect.top;
			sum.right += mTmpRect.right;
			sum.bottom += mTmpRect.bottom;
		}
		return sum;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean vertical = isVertical();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int innerW = Math.max(0, widthSize - getPaddingLeft() - getPaddingRight());
		int innerH = Math.max(0, heightSize - getPaddingTop() - getPaddingBottom());
		int total = 0;
		int cross = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect in = decorInsets(child);
			int hMargins = lp.leftMargin + lp.rightMargin + in.left + in.right;
			int vMargins = lp.topMargin + lp.bottomMargin + in.top + in.bottom;
			int cw;
			int ch;
			if (vertical) {
				cw = childSpec(innerW - hMargins, lp.width, true);
				ch = childSpec(innerH - vMargins, lp.height, false);
			} else {
				cw = childSpec(innerW - hMargins, lp.width, false);
				ch = childSpec(innerH - vMargins, lp.height, true);
			}
			child.measure(cw, ch);
			if (vertical) {
				total += child.getMeasuredHeight() + vMargins;
				cross = Math.max(cross, child.getMeasuredWidth() + hMargins);
			} else {
				total += child.getMeasuredWidth() + hMargins;
				cross = Math.max(cross, child.getMeasuredHeight() + vMargins);
			}
		}
		mContentSize = total;
		int wantW = (vertical ? cross : total) + getPaddingLeft() + getPaddingRight();
		int wantH = (vertical ? total : cross) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
	}

	private static int childSpec(int available, int lpSize, boolean crossAxis) {
		if (lpSize >= 0) {
			return MeasureSpec.makeMeasureSpec(lpSize, MeasureSpec.EXACTLY);
		}
		if (crossAxis) {
			return MeasureSpec.makeMeasureSpec(Math.max(0, available),
					lpSize == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		boolean vertical = isVertical();
		if (mPendingScrollPosition != NO_POSITION) {
			mScrollOffset = offsetOfPosition(mPendingScrollPosition);
			mPendingScrollPosition = NO_POSITION;
		}
		mScrollOffset = clampOffset(mScrollOffset);
		int pos = (vertical ? getPaddingTop() : getPaddingLeft()) - mScrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect in = decorInsets(child);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (vertical) {
				int top = pos + lp.topMargin + in.top;
				int left = getPaddingLeft() + lp.leftMargin + in.left;
				child.layout(left, top, left + w, top + h);
				pos = top + h + lp.bottomMargin + in.bottom;
			} else {
				int left = pos + lp.leftMargin + in.left;
				int top = getPaddingTop() + lp.topMargin + in.top;
				child.layout(left, top, left + w, top + h);
				pos = left + w + lp.rightMargin + in.right;
			}
		}
	}

	private int offsetOfPosition(int position) {
		int offset = 0;
		boolean vertical = isVertical();
		for (int i = 0; i < getChildCount() && i < position; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Rect in = decorInsets(child);
			offset += vertical ? child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + in.top + in.bottom
					: child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + in.left + in.right;
		}
		return offset;
	}

	private int clampOffset(int offset) {
		int viewport = isVertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
				: getWidth() - getPaddingLeft() - getPaddingRight();
		int max = Math.max(0, mContentSize - viewport);
		return Math.max(0, Math.min(offset, max));
	}

	private void scrollByOffset(int delta) {
		int offset = clampOffset(mScrollOffset + delta);
		int moved = offset - mScrollOffset;
		if (moved == 0) {
			return;
		}
		mScrollOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			if (isVertical()) {
				getChildAt(i).offsetTopAndBottom(-moved);
			} else {
				getChildAt(i).offsetLeftAndRight(-moved);
			}
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				mDownX = ev.getX();
				mDownY = ev.getY();
				mLastPos = isVertical() ? ev.getY() : ev.getX();
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE :
				float main = isVertical() ? Math.abs(ev.getY() - mDownY) : Math.abs(ev.getX() - mDownX);
				if (main > mTouchSlop) {
					isDragging = true;
					mLastPos = isVertical() ? ev.getY() : ev.getX();
				}
				break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float cur = isVertical() ? ev.getY() : ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				mLastPos = cur;
				return true;
			case MotionEvent.ACTION_MOVE :
				scrollByOffset((int) (mLastPos - cur));
				mLastPos = cur;
				return true;
			// Scrolling stops as soon as the finger lifts: there is no fling, unlike the library,
			// which keeps scrolling with the release velocity.
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
				isDragging = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onDraw(Canvas c) {
		super.onDraw(c);
		for (ItemDecoration d : mItemDecorations) {
			d.onDraw(c, this, mState);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		for (ItemDecoration d : mItemDecorations) {
			d.onDrawOver(canvas, this, mState);
		}
	}

}
