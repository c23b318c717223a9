/*
 * Watches one code field and advances focus, then reports the change. When the field's text
 * becomes exactly one character, focus moves to the next field, unless this is the last one. Every
 * change, deletions included, then calls the listener, so the full code is recomputed each time.
 * previousField appears only in the debug log.
 */
package com.tortanor.ui.register;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.teltelin.logging.Logger;

public final class ValidationCodeTextWatcher implements TextWatcher {
	final LandlineValidationActivity activity;
    private EditText previousField;
    private EditText currentField;
    private EditText nextField;
    private ValidationCodeChangeListener listener;

    public ValidationCodeTextWatcher(LandlineValidationActivity activity, EditText prev, EditText curr,
        EditText next, ValidationCodeChangeListener listener) {
    	this.activity = activity;
        previousField = prev;
        currentField = curr;
        nextField = next;
        this.listener = listener;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.debug("LandlineValidationActivity.ValidationCodeTextWatcher:onTextChanged before=" + before + " mPrevEditText is null?" + (previousField == null));

        // Only a length of exactly one advances focus: pasting two characters or clearing the
        // field leaves focus where it is.
        if (s.length() == 1) {
            if (nextField != null) {
                nextField.requestFocus();
            }
        }

        // Called even when text is removed, so the activity can react to a code becoming
        // incomplete.
        listener.onCodeChanged();
    }

    @Override
    public final void afterTextChanged(Editable s) {

    }
}
