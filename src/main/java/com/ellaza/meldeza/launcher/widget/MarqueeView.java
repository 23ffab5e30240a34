package com.ellaza.meldeza.launcher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Song title that rolls while music plays: {@link #startAndCheckRoll()} starts rolling when the
 * text is wider than the view, {@link #stopRoll()} stops it.
 */
public class MarqueeView extends TextView {

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setMarqueeRepeatLimit(-1);
    }

    public void setText(String text) {
        super.setText(text);
    }

    public void startAndCheckRoll() {
        float textWidth = getPaint().measureText(String.valueOf(getText()));
        boolean roll = textWidth > getWidth() - getPaddingLeft() - getPaddingRight();
        setEllipsize(roll ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setSelected(roll);
    }

    public void stopRoll() {
        setSelected(false);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
