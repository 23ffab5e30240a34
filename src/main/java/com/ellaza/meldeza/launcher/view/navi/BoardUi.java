/*
 * Builders that create a white text view, a horizontal row or a labelled button and add it to the
 * given parent before returning it, so a board lays out its pieces in the order of the calls.
 */
package com.ellaza.meldeza.launcher.view.navi;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small builders for the text rows and text buttons of the map boards.
 */
class BoardUi {

	static TextView text(Context context, LinearLayout parent, float sizeSp) {
		TextView tv = new TextView(context);
		tv.setTextSize(sizeSp);
		tv.setTextColor(0xffffffff);
		parent.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	static Button button(Context context, LinearLayout parent, String label, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(listener);
		// Width 0 with weight 1 makes the buttons of one row share its width equally; for example,
		// four buttons each take a quarter.
		parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	static LinearLayout row(Context context, LinearLayout parent) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		parent.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
