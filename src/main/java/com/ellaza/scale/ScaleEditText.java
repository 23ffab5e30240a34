package com.ellaza.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText used in the scaled layouts; sizes come from the layout's dimens. */
public class ScaleEditText extends EditText {

	public ScaleEditText(Context context) {
		super(context);
	}

	public ScaleEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
