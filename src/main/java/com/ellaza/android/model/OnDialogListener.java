package com.ellaza.android.model;

/** Buttons of a two-button dialog. */
public interface OnDialogListener {

	void onOk();

	void onCancel();
}
