/*
 * Shows a grid of nearby categories and turns a tapped cell's text into the search keyword for
 * page 20001, with this page's position as the page to come back to. The constructor hooks this
 * one listener onto the back view and onto every cell, and both onClick and the back key return
 * through the activity interface's showPrevious.
 */
package com.ellaza.meldeza.launcher.view.morepage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fgfda.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;

/**
 * Nearby (page 10002): categories around the car. A tap opens the map page, whose nearby search
 * view looks for the category's keyword.
 */
public class AroundPage extends BasePage implements View.OnClickListener {
	private ActivityInterface mAif;

	public AroundPage(Context context, View view, ActivityInterface aif) {
		super(context, view, aif);
		mAif = aif;
		view.findViewById(R.id.around_back).setOnClickListener(this);
		ViewGroup grid = (ViewGroup) view.findViewById(R.id.around_items);
		// Cells sit two levels deep: each direct child of the grid is a row, and each child of a
		// row gets the listener. A grid child that is not a ViewGroup gets none.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View row = grid.getChildAt(i);
			if (row instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
					((ViewGroup) row).getChildAt(j).setOnClickListener(this);
				}
			}
		}
	}

	@Override
	public int getMyViewPosition() {
		return 10002;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.around_back) {
			mAif.showPrevious();
		} else if (v instanceof TextView) {
			FilterObj filterObj = new FilterObj();
			filterObj.setKey(((TextView) v).getText().toString());
			mAif.showPage(getMyViewPosition(), 20001, filterObj);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mAif.showPrevious();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
