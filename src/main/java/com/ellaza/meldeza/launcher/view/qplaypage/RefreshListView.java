/*
 * Extends ListView with load-more at the bottom by listening to its own scroll state. When
 * scrolling stops with the last position visible, it marks itself loading, shows a spinner footer
 * and calls the listener. No further trigger happens until the owner calls hideFooterView after
 * the new data arrives. Both setCanScroll and setCanOnScrollListener must be true for a trigger,
 * and the second starts false.
 */
package com.ellaza.meldeza.launcher.view.qplaypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fgfda.android.launcher.R;

/**
 * A list that asks for more items when scrolled to its end: a footer with a spinner shows while
 * the listener loads, and the owner hides it when the data has arrived.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onLoadingMore();
    }

    private OnRefreshListener onRefreshListener;
    private final LinearLayout footerView;
    // more items can be loaded
    private boolean canScroll = true;
    // loading at the end is switched on
    private boolean canOnScrollListener = false;
    /**
     * Blocks repeated triggers while one load is in flight; only hideFooterView clears it.
     */
    private boolean isLoadingMore = false;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.action_loading);
        footerView.addView(text);
        footerView.setVisibility(View.GONE);
        // Adding a footer makes ListView wrap the adapter, so getAdapter().getCount() below
        // includes the footer row. The footer is added as not selectable.
        addFooterView(footerView, null, false);
        // The listener is registered through super so this view receives its own scroll states.
        // Calling setOnScrollListener from outside would replace it and stop load-more.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCanOnScrollListener(boolean canOnScrollListener) {
        this.canOnScrollListener = canOnScrollListener;
    }

    public void hideFooterView() {
        isLoadingMore = false;
        footerView.setVisibility(View.GONE);
    }

    public void showLoadIcon() {
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || !canOnScrollListener || !canScroll || isLoadingMore) {
            return;
        }
        // Example: 20 data rows plus the footer give a count of 21, so loading starts once
        // position 20 is visible.
        if (getAdapter() != null && getLastVisiblePosition() >= getAdapter().getCount() - 1) {
            isLoadingMore = true;
            showLoadIcon();
            // Jumps to the last position so the newly shown spinner footer comes into view.
            setSelection(getAdapter().getCount() - 1);
            if (onRefreshListener != null) {
                onRefreshListener.onLoadingMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
