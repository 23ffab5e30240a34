/*
 * Builds in code a centred, vertical dialog with a spinning progress bar above a loading text,
 * which a tap outside does not close.
 */
package com.ellaza.meldeza.launcher.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fgfda.android.launcher.R;

/**
 * Shown while the campaign list loads after a tap on the campaign icon.
 */
public class ActionLoadDialog extends Dialog {

	public ActionLoadDialog(Context context) {
		super(context, R.style.MyDialog);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(R.string.action_loading);
		layout.addView(text);
		setContentView(layout);
		// Only touches outside are ignored; the back key can still cancel, since cancelable is
		// left at the Dialog default.
		setCanceledOnTouchOutside(false);
	}
}
