/*
 * Draws MyNetworkImageView's content through a circular clip centred in the view, so the loaded
 * image shows as a circle.
 */
package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.meldeza.android.welink.wechat.view.MyNetworkImageView;

/**
 * An avatar from a URL, clipped to a circle.
 */
public class CircularImageV2 extends MyNetworkImageView {

    private final Path mPath = new Path();

    public CircularImageV2(Context context) {
        super(context);
    }

    public CircularImageV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 100x80 view the radius is 40 and the centre (50, 40), so the circle fits the
        // shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Reset so the path holds only this draw's circle, not every one added before.
        mPath.reset();
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving and restoring around the clip keeps it from limiting anything drawn after this
        // view.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
