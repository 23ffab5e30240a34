package com.ellaza.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ellaza.android.model.PageObject;

/**
 * The container pages are shown in. setDisplayedChild adds the incoming page's view if it is not
 * attached yet (a view already placed in the container, like the map, is reused), animates the
 * switch, hides the outgoing view and then tells the listener. The end of a switch is timed by
 * the animations' durations, so it comes even when nothing is drawn.
 */
public class MViewAnimator extends FrameLayout {

	public interface OnAnimatorHelperListener {
		void onAnimationEnd(PageObject outPage, PageObject inPage, int flag);
	}

	private OnAnimatorHelperListener mListener;
	/** True: each switch uses the animations passed to setDisplayedChild; false: no animation. */
	private boolean isDoMySelf;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private View mCurrentView;

	public MViewAnimator(Context context) {
		super(context);
	}

	public MViewAnimator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDoMySelf(boolean doMySelf) {
		isDoMySelf = doMySelf;
	}

	public void setOnAnimatorHelperListener(OnAnimatorHelperListener listener) {
		mListener = listener;
	}

	public void setDisplayedChild(final PageObject outPage, final PageObject inPage,
			boolean isBack, final int flag, Animation inAnim, Animation outAnim) {
		final View inView = inPage.getView();
		final View outView = (outPage != null && outPage != inPage) ? outPage.getView() : null;
		if (inView.getParent() == null) {
			addView(inView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		inView.setVisibility(View.VISIBLE);
		mCurrentView = inView;

		long duration = 0;
		if (outView != null) {
			// Forward the new page slides in on top; back the old page slides away on top.
			if (isBack) {
				outView.bringToFront();
			} else {
				inView.bringToFront();
			}
			if (isDoMySelf) {
				if (inAnim != null) {
					inView.startAnimation(inAnim);
					duration = Math.max(duration, inAnim.getDuration());
				}
				if (outAnim != null) {
					outView.startAnimation(outAnim);
					duration = Math.max(duration, outAnim.getDuration());
				}
			}
		} else {
			inView.bringToFront();
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				inView.clearAnimation();
				if (outView != null) {
					outView.clearAnimation();
					if (outView != inView && outView != mCurrentView) {
						outView.setVisibility(View.GONE);
					}
				}
				if (mListener != null) {
					mListener.onAnimationEnd(outPage, inPage, flag);
				}
			}
		}, duration);
	}
}
