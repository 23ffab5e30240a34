package com.meldeza.android.welink.control.input;

import android.widget.EditText;

/**
 * Action of the in-app keyboard on an edit text, e.g. the key "ENTER".
 */
public interface IEditorActionListener {
    void onEditorAction(EditText editText, Object key);
}
