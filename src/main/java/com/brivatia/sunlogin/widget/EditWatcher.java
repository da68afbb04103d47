package com.brivatia.sunlogin.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a code input free of blanks: spaces, tabs and line breaks typed or pasted into the field
 * (codes copied from a message often carry them) are taken out as soon as they appear.
 */
public class EditWatcher implements TextWatcher {

    private final EditText mEditText;

    public EditWatcher(EditText editText) {
        this.mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting from the end keeps the earlier indexes valid; the edits re-enter this method
        // and find nothing left to remove.
        for (int i = s.length() - 1; i >= 0; i--) {
            if (Character.isWhitespace(s.charAt(i))) {
                s.delete(i, i + 1);
                return;
            }
        }
    }

    public EditText getEditText() {
        return mEditText;
    }
}
