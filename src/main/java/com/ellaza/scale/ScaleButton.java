package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Button used in the scaled layouts; sizes come from the layout's dimens. */
public class ScaleButton extends Button {

	public ScaleButton(Context context) {
		super(context);
	}

	public ScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
