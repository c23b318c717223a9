/*
 * Ties a list of single-character EditText fields into one validation code. The constructor gives
 * each field a ValidationCodeTextWatcher that knows its neighbours and this manager as listener.
 * Every edit therefore ends in onCodeChanged, which passes the concatenated code to the activity.
 * Pressing the keyboard's done action clicks the submit button, but only when it is enabled.
 */
package com.tortanor.ui.register;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public final class ValidationCodeFieldManager implements ValidationCodeChangeListener {
	final LandlineValidationActivity activity;
    ArrayList<EditText> codeFields;
    Button submitButton;

    /**
     * The raw list must contain only EditText, or get fails with ClassCastException.
     */
    public ValidationCodeFieldManager(LandlineValidationActivity activity, ArrayList codeFields, Button submitButton) {
    	this.activity = activity;
        this.codeFields = codeFields;
        this.submitButton = submitButton;

        setupWatchers();
    }

    /**
     * Joins fields in list order; empty fields add nothing, so "1", "", "3" gives "13", shorter
     * than the field count.
     */
    public String getCode() {
        String code = "";
        for (int i = 0; i < codeFields.size(); i++)
            code += codeFields.get(i).getText().toString();
        return code;
    }

    /**
     * Each setText fires the watchers, so the activity sees shrinking codes: "123" reports "23",
     * then "3", then "".
     */
    public void clearCode() {
        for (int i = 0; i < codeFields.size(); i++)
        {
            EditText field = codeFields.get(i);
            field.setText("");
            field.clearFocus();
        }
    }

    public void setupWatchers() {
        for (int i = 0; i < codeFields.size(); i++) {
            EditText f = codeFields.get(i);

            // The first field has no previous and the last has no next.
            EditText prev = i > 0 ? codeFields.get(i-1) : null;
            EditText next = i < codeFields.size()-1 ? codeFields.get(i+1) : null;

            f.removeTextChangedListener (null);

            f.addTextChangedListener(new ValidationCodeTextWatcher(activity,prev,f,next,this));

            f.setOnEditorActionListener(editorActionListener);
        }
    }

    @Override
    public void onCodeChanged() {
        activity.onValidationCodeAfterTextChanged(getCode());
    }

    /**
     * Field initializers run before the constructor body, so this listener is set when
     * setupWatchers runs. Returning true consumes the done action; false leaves default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
            	if (submitButton.isEnabled()) {
            		submitButton.performClick();
            		return true;
            	}
            }
            return false;
        }
    };
}
