/*
 * Rounded text tag with 10dp horizontal and 2dp vertical padding on a shape background whose fill
 * color can be changed per instance.
 */
package com.ellaza.meldeza.launcher.view.weather.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.meldeza.launcher.view.weather.util.WeatherUtil;

public class TagView extends TextView {

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPadding((int) WeatherUtil.dp2px(10), (int) WeatherUtil.dp2px(2), (int) WeatherUtil.dp2px(10), (int) WeatherUtil.dp2px(2));
        Drawable drawable = getResources().getDrawable(R.drawable.shape_weather_tag);
        setBackground(drawable);
    }

    public void setColor(int colorId) {
        // mutate keeps the color change on this view's drawable only. The cast requires the
        // background to be a GradientDrawable, and the argument is applied as a color value.
        GradientDrawable drawable = (GradientDrawable) getBackground().mutate();
        drawable.setColor(colorId);
        setBackground(drawable);
    }

    public void setInfo(CharSequence text) {
        // The text size is set again on every call, replacing any size set elsewhere.
        setText(text);
        this.setTextSize(WeatherUtil.dp2px(5));
    }
}
