// Stand-in for android.support.v4.view.ViewPager (support-v4, not on Maven Central in a version
// with addOnPageChangeListener): shows its adapter's current page filling the pager, changes page
// on setCurrentItem or a horizontal swipe, and reports page changes to its listeners.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static class SimpleOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	private PagerAdapter mAdapter;
	private int mCurItem;
	private Object mCurObject;
	private OnPageChangeListener mOnPageChangeListener;
	private final ArrayList<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<OnPageChangeListener>();
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean isDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public ViewPager(Context context) {
		this(context, null);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
			destroyCurrent();
		}
		mAdapter = adapter;
		mCurItem = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	/**
	 * smoothScroll is ignored here: the page is swapped at once and onPageScrolled is reported
	 * once with offset 0, while the library animates the move and reports offsets along the way.
	 */
	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, false);
	}

	/** Deprecated in the support library; replaces the listener set by the previous call. */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListeners.add(listener);
	}

	private void setCurrentItemInternal(int item, boolean fromSwipe) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		if (item == mCurItem && mCurObject != null) {
			return;
		}
		if (fromSwipe) {
			dispatchScrollStateChanged(SCROLL_STATE_SETTLING);
		}
		destroyCurrent();
		mCurItem = item;
		populate();
		dispatchScrolled(item);
		dispatchSelected(item);
		if (fromSwipe) {
			dispatchScrollStateChanged(SCROLL_STATE_IDLE);
		}
	}

	/**
	 * Only the current page is ever instantiated, whereas the library also keeps the pages within
	 * its offscreen limit, one on each side by default.
	 */
	private void populate() {
		if (mAdapter == null || mAdapter.getCount() <= 0 || mCurObject != null) {
			return;
		}
		mAdapter.startUpdate(this);
		mCurObject = mAdapter.instantiateItem(this, mCurItem);
		mAdapter.setPrimaryItem(this, mCurItem, mCurObject);
		mAdapter.finishUpdate(this);
	}

	private void destroyCurrent() {
		if (mCurObject != null) {
			Object object = mCurObject;
			mCurObject = null;
			mAdapter.startUpdate(this);
			mAdapter.destroyItem(this, mCurItem, object);
			mAdapter.finishUpdate(this);
		}
	}

	/**
	 * When the current page moves or the count shrinks, mCurItem changes here without an
	 * onPageSelected call; the library reselects the page and reports the new position.
	 */
	private void dataSetChanged() {
		int count = mAdapter.getCount();
		if (mCurObject != null) {
			int newPos = mAdapter.getItemPosition(mCurObject);
			if (newPos == PagerAdapter.POSITION_NONE || mCurItem >= count) {
				destroyCurrent();
			} else if (newPos >= 0) {
				mCurItem = newPos;
			}
		}
		if (mCurItem >= count) {
			mCurItem = Math.max(0, count - 1);
		}
		populate();
	}

	private void dispatchSelected(int item) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
		for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
			l.onPageSelected(item);
		}
	}

	private void dispatchScrolled(int item) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrolled(item, 0f, 0);
		}
		for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
			l.onPageScrolled(item, 0f, 0);
		}
	}

	private void dispatchScrollStateChanged(int state) {
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(state);
		}
		for (OnPageChangeListener l : new ArrayList<OnPageChangeListener>(mOnPageChangeListeners)) {
			l.onPageScrollStateChanged(state);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				mDownX = ev.getX();
				mDownY = ev.getY();
				isDragging = false;
				break;
			case MotionEvent.ACTION_MOVE :
				float dx = Math.abs(ev.getX() - mDownX);
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					isDragging = true;
					dispatchScrollStateChanged(SCROLL_STATE_DRAGGING);
				}
				break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN :
				mDownX = ev.getX();
				mDownY = ev.getY();
				return true;
			// Any horizontal release past the touch slop moves exactly one page, and the page
			// never follows the finger; the library weighs drag distance and fling velocity.
			case MotionEvent.ACTION_UP :
				boolean wasDragging = isDragging;
				isDragging = false;
				int before = mCurItem;
				float dx = ev.getX() - mDownX;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					setCurrentItemInternal(dx < 0 ? mCurItem + 1 : mCurItem - 1, true);
				}
				if (wasDragging && before == mCurItem) {
					dispatchScrollStateChanged(SCROLL_STATE_IDLE);
				}
				return true;
			case MotionEvent.ACTION_CANCEL :
				if (isDragging) {
					isDragging = false;
					dispatchScrollStateChanged(SCROLL_STATE_IDLE);
				}
				return true;
		}
		return true;
	}
}
