package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** RelativeLayout used in the scaled layouts; sizes come from the layout's dimens. */
public class ScaleRelativeLayout extends RelativeLayout {

	public ScaleRelativeLayout(Context context) {
		super(context);
	}

	public ScaleRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
