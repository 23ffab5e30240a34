/*
 * Shows one picture at a time from a campaign list, with a row of dots to match. loadData first
 * stops the timer and frees the old pictures, then builds an ImageView and a dot for each
 * campaign. The picture list and the dot list line up by index, and showItem uses that index to
 * switch both. A self-reposting runnable on a main-thread Handler moves to the next picture;
 * stopPlay cancels it.
 */
package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.meldeza.launcher.MainApplication;
import com.ellaza.meldeza.launcher.bean.ActionBean;
import com.ellaza.meldeza.launcher.manager.PopDialogManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The campaign slideshow on the home page: one picture per campaign, a dot per picture, the next
 * picture every few seconds; a tap opens the campaign's page in the campaign dialog (49).
 */
public class SlideShowView extends FrameLayout {

    /**
     * Milliseconds between slides, used as the Handler delay.
     */
    private static final long SLIDE_INTERVAL = 3000;
    private static final int CAMPAIGN_DIALOG = 49;

    /**
     * Parallel to mDots: index i in both is the same campaign, and showItem relies on the two
     * lists being the same size.
     */
    private final List<ImageView> mImageViews = new ArrayList<ImageView>();
    private final List<View> mDots = new ArrayList<View>();
    /**
     * Bound to the main looper, so the slide task changes views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCurrentItem;

    private final Runnable mSlideTask = new Runnable() {
        @Override
        public void run() {
            // Guards the modulo below; an empty list would divide by zero.
            if (mImageViews.isEmpty()) {
                return;
            }
            // For example, with 3 pictures and item 2 showing, (2 + 1) % 3 = 0 wraps back to the
            // first.
            showItem((mCurrentItem + 1) % mImageViews.size());
            // Reposts itself, so sliding continues until stopPlay removes it.
            mHandler.postDelayed(this, SLIDE_INTERVAL);
        }
    };

    public SlideShowView(Context context) {
        super(context);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the campaigns in MainApplication's list, with their dots in dotLayout, and starts sliding. */
    public void loadData(final Context context, LinearLayout dotLayout) {
        // Without this, a second call would queue the task twice and the slides would advance
        // twice as often.
        stopPlay();
        // Must run before the lists are cleared, since it walks mImageViews.
        destoryBitmaps();
        removeAllViews();
        mImageViews.clear();
        mDots.clear();
        dotLayout.removeAllViews();
        List<ActionBean> beans = MainApplication.getInstance().getActionBeanArrayList();
        for (int i = 0; i < beans.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopDialogManager manager = PopDialogManager.getInstance(context);
                    // The campaign's position in MainApplication's list serves as the action id.
                    manager.setActionId(index);
                    manager.addDialogID(CAMPAIGN_DIALOG);
                }
            });
            ImageLoader.getInstance().displayImage(beans.get(i).getImg(), imageView);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mImageViews.add(imageView);

            View dot = new View(context);
            // Sizes and margins are raw pixels, so a dot is 12 by 12 px with 4 px on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
            params.setMargins(4, 0, 4, 0);
            dotLayout.addView(dot, params);
            mDots.add(dot);
        }
        // With no campaigns, nothing is shown and no task is posted.
        if (!mImageViews.isEmpty()) {
            showItem(0);
            mHandler.postDelayed(mSlideTask, SLIDE_INTERVAL);
        }
    }

    private void showItem(int item) {
        mCurrentItem = item;
        for (int i = 0; i < mImageViews.size(); i++) {
            mImageViews.get(i).setVisibility(i == item ? View.VISIBLE : View.GONE);
            mDots.get(i).setBackgroundColor(i == item ? Color.WHITE : Color.GRAY);
        }
    }

    public void stopPlay() {
        // Removes every pending post of the task.
        mHandler.removeCallbacks(mSlideTask);
    }

    /** Releases the pictures' bitmaps. */
    public void destoryBitmaps() {
        for (ImageView imageView : mImageViews) {
            Drawable drawable = imageView.getDrawable();
            // Detached before recycling, so the view never draws a recycled bitmap.
            imageView.setImageDrawable(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // Skips bitmaps that are already recycled.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
