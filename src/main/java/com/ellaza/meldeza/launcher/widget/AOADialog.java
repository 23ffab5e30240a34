package com.ellaza.meldeza.launcher.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog of the app. The window size is set through getParams/setLayoutParams; Back reaches
 * onKeyDown(View, int, KeyEvent), which cancels the dialog when it is cancelable.
 */
public class AOADialog extends Dialog {

	public interface OnCancelListener {
		void onCancel();
	}

	private boolean mCancelable = true;

	public AOADialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setOnCancelListener(final OnCancelListener listener) {
		if (listener == null) {
			super.setOnCancelListener(null);
			return;
		}
		super.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		mCancelable = flag;
	}

	/** The window's layout parameters; change width/height and pass them to setLayoutParams. */
	public ViewGroup.LayoutParams getParams() {
		return getWindow().getAttributes();
	}

	public void setLayoutParams(ViewGroup.LayoutParams params) {
		Window window = getWindow();
		if (params instanceof WindowManager.LayoutParams) {
			window.setAttributes((WindowManager.LayoutParams) params);
		} else {
			window.setLayout(params.width, params.height);
		}
	}

	/** Shows the dialog again, e.g. after its size was changed while hidden. */
	public void reShow() {
		if (isShowing()) {
			dismiss();
		}
		show();
	}

	public void requestFoucs() {
		getWindow().getDecorView().requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onKeyDown(getWindow().getDecorView(), keyCode, event);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Key from the dialog's view; Back cancels a cancelable dialog. */
	public void onKeyDown(View myView, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mCancelable) {
			cancel();
		}
	}
}
