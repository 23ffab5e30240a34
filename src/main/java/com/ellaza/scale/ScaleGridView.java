package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** GridView used in the scaled layouts; sizes come from the layout's dimens. */
public class ScaleGridView extends GridView {

	public ScaleGridView(Context context) {
		super(context);
	}

	public ScaleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
